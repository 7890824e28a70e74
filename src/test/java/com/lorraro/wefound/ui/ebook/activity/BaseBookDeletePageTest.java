/*
 * Checks deletion from the library through BaseBookDeletePage, in two rounds. Three GB2312 books
 * are imported and a read mark is stored for one. The delete page opened from the library menu
 * lists all three, keeps its delete button disabled until a row is checked, and then shows the
 * checked count on it. Confirming removes that book's file, row, thumbnail and read mark. The
 * delete-all item then empties the book and thumbnail tables and finishes the page. Table sizes
 * are read through a separate read-only connection to wefound.db.
 */
package com.lorraro.wefound.ui.ebook.activity;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.lorraro.cnappwefound.R;
import com.lorraro.util.HashUtil;
import com.lorraro.wefound.ebook.dal.BookDao;
import com.lorraro.wefound.ebook.model.BookScanner;
import com.lorraro.wefound.reading.ReadMark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.time.Duration;

import start.Phone;

import static com.lorraro.wefound.ui.ebook.activity.LibraryTab.book;
import static com.lorraro.wefound.ui.ebook.activity.LibraryTab.clickDialog;
import static com.lorraro.wefound.ui.ebook.activity.LibraryTab.next;
import static com.lorraro.wefound.ui.ebook.activity.LibraryTab.titles;
import static com.lorraro.wefound.ui.ebook.activity.LibraryTab.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

/** J9: the checked books (dialog 204), then all books (dialog 207), lose their files, thumbnails and rows. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class BaseBookDeletePageTest {
	@Test
	public void deletesCheckedBooksThenAllBooks() throws Exception {
		Phone phone = Phone.boot();
		BaseBookLibPage lib = LibraryTab.open().get();
		File north = book("北方.txt", "北方的冬天很冷。", "GB2312");
		File spring = book("春天.txt", "春天来了。", "GB2312");
		File lake = book("西湖.txt", "西湖的水。", "GB2312");
		new BookScanner().scanAndImport(phone.app);
		// A book's id is the hash of its absolute path, which is how the read mark and the later
		// lookup find it.
		String northId = HashUtil.hash(north.getAbsolutePath());
		ReadMark mark = new ReadMark();
		mark.setMarkId("1");
		new BookDao(lib).insertReadMark(northId, mark);
		// One thumb row per imported book gives three before any deletion.
		assertEquals(3, count("thumb"));
		assertEquals(1, count("readmark"));

		shadowOf(lib).clickMenuItem(R.id.menuitem_delete);
		BaseBookDeletePage page = Robolectric.buildActivity(BaseBookDeletePage.class, next(lib)).setup().get();
		// until polls until the page's controller holds all three books, before the list is
		// touched.
		until(() -> page.itemsController.countItems() == 3);
		Button delete = (Button) page.findViewById(R.id.cmd_bar_btn_1);
		assertFalse(delete.isEnabled());
		ListView list = (ListView) page.findViewById(android.R.id.list);
		// populateItems lays out the rows so the click can reach the row at 北方's index in the
		// controller's title order; the 100 ms of main-looper time lets the button update.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(titles(page.itemsController).indexOf("北方"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(delete.isEnabled());
		// With one row checked, the label is info_deleting followed by "(1)".
		assertEquals(page.getString(R.string.info_deleting) + "(1)", delete.getText().toString());
		delete.performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		until(() -> page.itemsController.countItems() == 2);
		assertEquals(2, page.itemsController.countItems());
		assertFalse(north.exists());
		assertTrue(spring.exists());
		assertEquals(null, new BookDao(lib).getBookById(northId));
		// Deleting the book also removed its thumbnail row (3 to 2) and its read mark (1 to 0).
		assertEquals(2, count("thumb"));
		assertEquals(0, count("readmark"));

		shadowOf(page).clickMenuItem(R.id.menu_item_delete_all);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		until(() -> page.isFinishing());
		assertTrue(page.isFinishing());
		assertFalse(spring.exists() || lake.exists());
		assertEquals(0, count("booklib"));
		assertEquals(0, count("thumb"));
		phone.shutdown();
	}

	/**
	 * count opens its own read-only connection and closes it in finally, so no handle stays open
	 * when the query throws.
	 */
	private static long count(String table) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(phoneDb(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			return android.database.DatabaseUtils.queryNumEntries(db, table);
		} finally {
			db.close();
		}
	}

	/**
	 * The path of wefound.db in the current application's database folder.
	 */
	private static String phoneDb() {
		return org.robolectric.RuntimeEnvironment.getApplication().getDatabasePath("wefound.db").getPath();
	}
}
