/*
 * Exercises the library tab over 31 imported GB2312 books: three named ones plus 书00 to 书27. The
 * first load holds 30. Sorting by title from the menu saves sort_by_title and starts the home page
 * on page_lib, and the resumed tab reloads in pinyin order. Showing the footer row loads the 31st
 * book. A row tap opens the reader, and the long-press menu opens, shows details for and deletes
 * 北方 together with its file.
 */
package com.lorraro.wefound.ui.ebook.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.lorraro.cnappwefound.R;
import com.lorraro.util.HashUtil;
import com.lorraro.wefound.ebook.dal.BookDao;
import com.lorraro.wefound.ebook.model.BookScanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import start.Phone;

import static com.lorraro.wefound.ui.ebook.activity.LibraryTab.book;
import static com.lorraro.wefound.ui.ebook.activity.LibraryTab.chooseItem;
import static com.lorraro.wefound.ui.ebook.activity.LibraryTab.clickDialog;
import static com.lorraro.wefound.ui.ebook.activity.LibraryTab.next;
import static com.lorraro.wefound.ui.ebook.activity.LibraryTab.titles;
import static com.lorraro.wefound.ui.ebook.activity.LibraryTab.until;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

/** J7: the library tab lists the imported books, sorts them, opens them and deletes one. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class BaseBookLibPageTest {
	@Test
	public void listsSortsOpensAndDeletesTheImportedBooks() throws Exception {
		Phone phone = Phone.boot();
		// Unicode order 北 < 春 < 阿 < 书; pinyin order a(li) < bei(fang) < chun(tian) < shu.
		File north = book("北方.txt", "北方的冬天很冷。", "GB2312");
		book("阿里.txt", "阿里在山上。", "GB2312");
		File spring = book("春天.txt", "春天来了。", "GB2312");
		// 28 numbered books plus the three named ones make 31, one more than the first load's 30,
		// so a second page exists.
		for (int i = 0; i < 28; i++)
			book(String.format("书%02d.txt", i), "春天来了。", "GB2312");
		ActivityController<BaseBookLibPage> tab = LibraryTab.open();
		BaseBookLibPage lib = tab.get();
		// The tab opens before the import, and pause/resume lets it load the imported books.
		new BookScanner().scanAndImport(phone.app);
		tab.pause().resume();
		until(() -> lib.itemsController.countItems() == 30);
		assertEquals(30, lib.itemsController.countItems());

		shadowOf(lib).clickMenuItem(R.id.menuitem_sort);
		// Item 1 of the sort dialog is the title sort; choosing it stores the preference and also
		// starts BaseHomePage.
		chooseItem(1);
		assertEquals("sort_by_title", PreferenceManager.getDefaultSharedPreferences(lib).getString("page_lib_sorttype", null));
		Intent home = next(lib);
		assertEquals("com.lorraro.wefound.ui.activity.BaseHomePage", home.getComponent().getClassName());
		assertEquals("page_lib", home.getStringExtra("activityid"));
		// The home page comes back to the front with the library tab, which reloads in the saved order.
		tab.pause().resume();
		// The wait ends when 阿里 leads, which the Unicode order of these names would not give.
		until(() -> titles(lib.itemsController).indexOf("阿里") == 0);
		assertEquals(asList("阿里", "北方", "春天", "书00"), titles(lib.itemsController).subList(0, 4));
		// Showing the footer row loads the next page.
		ListView list = (ListView) lib.findViewById(android.R.id.list);
		shadowOf(list).populateItems();
		until(() -> lib.itemsController.countItems() == 31);
		// After 阿里, 北方 and 春天, the books 书00 to 书27 fill indexes 3 to 30, so 书27 is at 30.
		assertEquals("书27", titles(lib.itemsController).get(30));

		// Index 1 in title order is 北方; a row tap opens the reader with the path hash as id and
		// the title as name.
		shadowOf(list).performItemClick(1);
		Intent read = next(lib);
		assertEquals("com.lorraro.wefound.ui.ebook.reading.BaseBookReadPage", read.getComponent().getClassName());
		assertEquals(HashUtil.hash(north.getAbsolutePath()), read.getStringExtra("id"));
		assertEquals("北方", read.getStringExtra("name"));

		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("北方", shadowOf(menu).getTitle());
		assertEquals(asList("打开", "详情", "删除"), asList(shadowOf(menu).getItems()));
		chooseItem(0);
		// The menu's open item starts an intent with the same extras as the row tap.
		assertEquals(read.getExtras().toString(), next(lib).getExtras().toString());
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		chooseItem(1);
		Intent detail = next(lib);
		assertEquals(BaseBookDetailPage.class.getName(), detail.getComponent().getClassName());
		assertEquals(HashUtil.hash(north.getAbsolutePath()), detail.getStringExtra("id"));

		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		// The third item deletes after a confirmation dialog, and the list closes up so 春天 moves
		// to index 1.
		chooseItem(2);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(asList("阿里", "春天", "书00"), titles(lib.itemsController).subList(0, 3));
		assertNull(new BookDao(lib).getBookById(HashUtil.hash(north.getAbsolutePath())));
		assertFalse(north.exists());
		assertTrue(spring.exists());
		phone.shutdown();
	}
}
