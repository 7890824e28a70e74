/*
 * Checks the exported book content provider as an outside client sees it. Two GB2312 books are
 * written and imported with BookScanner, and their last-read times are set. The provider is then
 * queried through the app's ContentResolver for recent books, for one file's bytes and for an
 * unknown path. Book ids are HashUtil hashes of absolute file paths, which is how rows are matched
 * to files.
 */
package com.lorraro.wefound.ebook.dal;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.lorraro.util.HashUtil;
import com.lorraro.wefound.ebook.model.BookScanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.util.Arrays;

import start.Phone;

import static com.lorraro.wefound.ui.ebook.activity.LibraryTab.book;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

/** J12: an outside client asks the exported provider for the recent books and for a book file's bytes. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class BookProviderTest {
	private static final String AUTHORITY = "content://com.lorraro.wefound.BookProvider/";

	@Test
	public void answersRecentBooksAndFileBlobs() throws Exception {
		Phone phone = Phone.boot();
		assertTrue(phone.app.getPackageManager().resolveContentProvider("com.lorraro.wefound.BookProvider", 0).exported);
		File north = book("北方.txt", "北方的冬天很冷。", "GB2312");
		File lake = book("西湖.txt", "西湖的水很清。", "GB2312");
		new BookScanner().scanAndImport(phone.app);
		// Read most recently: 北方, then 西湖.
		new BookDao(phone.app).updateLastRead(HashUtil.hash(lake.getAbsolutePath()), 1000L, 0, 0, 0.5f);
		// north gets the later time, 2000, so it must come first in the recent list even though it
		// was written first.
		new BookDao(phone.app).updateLastRead(HashUtil.hash(north.getAbsolutePath()), 2000L, 0, 0, 0.1f);
		ContentResolver resolver = phone.app.getContentResolver();

		Cursor recent = resolver.query(Uri.parse(AUTHORITY + "recentbooks"), null, null, null, null);
		// The column order is fixed, and the cover column holds a file path that must exist on
		// disk.
		assertEquals(Arrays.asList("id", "title", "creator", "cover"), Arrays.asList(recent.getColumnNames()));
		assertEquals(2, recent.getCount());
		recent.moveToFirst();
		assertEquals(HashUtil.hash(north.getAbsolutePath()), recent.getString(0));
		assertEquals("北方", recent.getString(1));
		assertTrue(new File(recent.getString(3)).exists());
		recent.moveToNext();
		assertEquals("西湖", recent.getString(1));
		recent.close();

		// The file URI carries the absolute path after the '#', and the projection asks for _file.
		// The answer is one row whose blob is the file's raw bytes, still in GB2312.
		Cursor blob = resolver.query(Uri.parse(AUTHORITY + "file/1#" + lake.getAbsolutePath()), new String[] {"_file"}, null, null, null);
		assertEquals(1, blob.getCount());
		blob.moveToFirst();
		assertArrayEquals("西湖的水很清。".getBytes("GB2312"), blob.getBlob(0));
		blob.close();

		// An unmatched path must throw IllegalArgumentException; fail is reached only if the query
		// returns.
		try {
			resolver.query(Uri.parse(AUTHORITY + "books"), null, null, null, null);
			fail("unknown URI answered");
		} catch (IllegalArgumentException expected) {
		}
		// A client lets go of the provider's cached database.
		resolver.delete(Uri.parse(AUTHORITY + "db"), null, null);
		phone.shutdown();
	}
}
