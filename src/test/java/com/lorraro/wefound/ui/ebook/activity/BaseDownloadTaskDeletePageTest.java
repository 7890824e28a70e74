/*
 * Checks the download delete page. Two downloads are queued against a HeldServer that breaks each
 * one off after a third of its body, which leaves failed tasks with partial .tmp files. The delete
 * page is opened from the downloading tab's menu. It first deletes the checked task and then all
 * tasks, each behind a confirm dialog. After each delete three stores are checked together: the
 * TaskDao row is gone, the part file is removed, and BookDao gives -1 for the location. The
 * unchecked task keeps its row and file until delete all.
 */
package com.lorraro.wefound.ui.ebook.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ListView;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.WeFoundEnvironment;
import com.lorraro.wefound.download.Downloads;
import com.lorraro.wefound.download.Downloads.HeldServer;
import com.lorraro.wefound.download.task.TaskDao;
import com.lorraro.wefound.ebook.dal.BookDao;
import com.lorraro.wefound.model.BookInfo2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import start.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

/** J25: the delete page deletes the checked tasks (206), then all (208); their files and rows go. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class BaseDownloadTaskDeletePageTest {
	@Test
	public void deletesCheckedThenAllTasks() throws Exception {
		Phone phone = Phone.boot(true);
		// The body is 10 characters repeated 300 times, 3000 characters. In UTF-8 that is 9000
		// bytes, so a third is 3000 bytes.
		HeldServer held = new HeldServer("一二三四五六七八九十".repeat(300).getBytes("UTF-8"));
		BaseBookDownloadingPage tab = Downloads.open(phone, BaseBookDownloadingPage.class, "page_download", null, null).get();
		TaskDao tasks = new TaskDao(tab);
		BookDao books = new BookDao(tab);
		tab.getPresenter().addToDownloadQueue(Downloads.book("clocks", "How Clocks Keep Time"), held.url("clocks.txt"));
		tab.getPresenter().addToDownloadQueue(Downloads.book("west-lake", "西湖小记"), held.url("west-lake.txt"));
		for (int n = 1; n <= 2; n++) { // each download breaks off after a third: a failed task with a part on disk
			// Waiting for the nth request before cutting makes sure each cut hits a download that
			// is already running.
			held.await(phone, n);
			held.cut();
		}
		File clocks = new File(WeFoundEnvironment.ebookDirPath, "clocks.tmp");
		File westLake = new File(WeFoundEnvironment.ebookDirPath, "west-lake.tmp");
		// Both tasks have to settle before the part file's size is read.
		Downloads.until(phone, () -> tasks.findTaskById("west-lake").getState() == 3 && tasks.findTaskById("clocks").getState() == 3);
		// 9000 / 3 gives 3000 bytes left on disk for clocks.
		assertEquals(held.body.length / 3, clocks.length());

		shadowOf(tab).clickMenuItem(R.id.menuitem_delete);
		BaseDownloadTaskDeletePage page = Robolectric.buildActivity(BaseDownloadTaskDeletePage.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		Downloads.until(phone, () -> page.getItemsController().countItems() == 2);
		ListView list = (ListView) page.findViewById(android.R.id.list);
		// The test does not assume which row holds clocks, so it looks the row up by the item's
		// name before clicking it.
		int row = "clocks".equals(((BookInfo2) page.getItemsController().getItem(0)).getName()) ? 0 : 1;
		list.performItemClick(list.getChildAt(row), row, row);
		phone.settle(300);
		Button delete = (Button) page.findViewById(R.id.cmd_bar_btn_1);
		// The button label counts the checked items, so one checked row reads "(1)".
		assertEquals(page.getString(R.string.info_deleting) + "(1)", delete.getText().toString());
		delete.performClick();
		// Nothing is deleted until the confirm dialog's positive button is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Downloads.until(phone, () -> page.getItemsController().countItems() == 1);
		assertNull(tasks.findTaskById("clocks"));
		assertFalse(clocks.exists());
		assertEquals(-1, books.getBookLocation("clocks"));
		// The unchecked task keeps both its row and its part file.
		assertNotNull(tasks.findTaskById("west-lake"));
		assertTrue(westLake.exists());

		// Delete all does not depend on checks and also waits for confirmation.
		shadowOf(page).clickMenuItem(R.id.menu_item_delete_all);
		AlertDialog all = ShadowAlertDialog.getLatestAlertDialog();
		all.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Downloads.until(phone, () -> page.getItemsController().countItems() == 0);
		assertNull(tasks.findTaskById("west-lake"));
		assertFalse(westLake.exists());
		assertEquals(-1, books.getBookLocation("west-lake"));
		phone.shutdown();
	}
}
