/*
 * Runs the library page's import menu on a booted Phone and follows BookLoadService through the
 * scan. Of three books written in GB2312, UTF-8 and UTF-16, only the GB2312 one, which sits in a
 * subfolder, is imported. The test then reads the database file directly to check the sort key,
 * the default author and the thumbnail files, and checks the scan-end notification and where
 * tapping it leads. A second import after changing the notification data shows the new service
 * instance using that data.
 */
package com.lorraro.wefound.ebook.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.WeFoundEnvironment;
import com.lorraro.wefound.ui.ebook.activity.BaseBookLibPage;
import com.lorraro.wefound.ui.ebook.activity.LibraryTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;

import start.Phone;

import static com.lorraro.wefound.ui.ebook.activity.LibraryTab.book;
import static com.lorraro.wefound.ui.ebook.activity.LibraryTab.clickDialog;
import static com.lorraro.wefound.ui.ebook.activity.LibraryTab.titles;
import static com.lorraro.wefound.ui.ebook.activity.LibraryTab.until;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

/** J10: the import menu starts BookLoadService, which imports the GB books of the storage folder. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class BookLoadServiceTest {
	@Test
	public void importsGbBooksWithSortKeysThumbnailsAndNotification() throws Exception {
		Phone phone = Phone.boot(true);
		BaseBookLibPage lib = LibraryTab.open().get();
		String text = "第一章 湖边\n西湖的水很清，春天来了，山上的花都开了。\n";
		// The subfolder checks that the scan descends into folders under the ebook directory.
		new File(WeFoundEnvironment.ebookDirPath, "新书").mkdir();
		book("新书/西湖.txt", text + text, "GB2312");
		// These two encodings must be skipped, which the single-item count below depends on.
		book("utf8.txt", text, "UTF-8");
		book("utf16.txt", text, "UTF-16");

		shadowOf(lib).clickMenuItem(R.id.menuitem_import);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// The phone starts BookLoadService, whose thread scans, then broadcasts the page's refresh.
		phone.settle(1000);
		// Polls because the import finishes on the service's thread, not the test's.
		until(() -> lib.itemsController.countItems() == 1);
		assertEquals(asList("西湖"), titles(lib.itemsController));

		// Opens the app's database file read-only so the stored columns are checked directly, not
		// through the dao.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(phone.app.getDatabasePath("wefound.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// Joins each library row to its thumbnail row by id. Exactly one pair proves one imported
		// book with one thumbnail.
		Cursor c = db.rawQuery("SELECT b.title_order, b.creator, b.image, t.large FROM booklib b, thumb t WHERE b.id = t.id", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		// The sort column holds the title's pinyin key.
		assertEquals("xihu", c.getString(0));
		// A plain text book with no author is stored with the localized unknown-author string.
		assertEquals(phone.app.getString(R.string.author_unknown), c.getString(1));
		assertTrue(new File(c.getString(2)).length() > 0);
		assertTrue(new File(c.getString(3)).length() > 0);
		c.close();
		db.close();

		NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The scan posts under notification id 1, and the second import is read back under the
		// same id.
		Notification note = shadowOf(nm).getNotification(1);
		assertEquals(phone.app.getString(R.string.statusbar_notification_scanend_message),
				note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(note.contentIntent).getSavedIntent();
		// With no notification data set, tapping the notification opens the home page activity.
		assertEquals("com.lorraro.wefound.ui.activity.BaseHomePage", open.getComponent().getClassName());

		// a second import in the same run: the phone destroyed the service that stopped itself and makes a new one;
		// its notification opens the page of the notification data given since
		WeFoundEnvironment.setBookLoadNotificationData("com.lorraro.wefound.ui.activity.BaseHomePage", "page_lib", "东湖", null);
		// Only this new GB2312 book is added, bringing the count to 2.
		book("东湖.txt", text, "GB2312");
		shadowOf(lib).clickMenuItem(R.id.menuitem_import);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		phone.settle(1000);
		until(() -> lib.itemsController.countItems() == 2);
		assertEquals(2, lib.itemsController.countItems());
		open = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
		// The extras carry the page id and book id set just before the import.
		assertEquals("page_lib", open.getStringExtra("activityid"));
		assertEquals("东湖", open.getStringExtra("id"));
		phone.shutdown();
	}
}
