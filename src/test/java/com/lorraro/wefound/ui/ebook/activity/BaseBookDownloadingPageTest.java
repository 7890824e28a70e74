/*
 * Follows one download from the queue into the library. A HeldServer serves clocks.txt at a pace
 * the test controls. The task is queued through the downloads tab's presenter, and its row shows
 * the title and a partial percentage. The detail page's download menu item then holds the task,
 * and the rest of the body arrives without finishing the book. The first long-press menu item
 * resumes it, after which the task record is gone, the list is empty and clocks.xeb equals the
 * served bytes.
 */
package com.lorraro.wefound.ui.ebook.activity;

import android.app.Activity;
import android.widget.ListView;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.WeFoundEnvironment;
import com.lorraro.wefound.download.Downloads;
import com.lorraro.wefound.download.Downloads.HeldServer;
import com.lorraro.wefound.download.task.TaskDao;
import com.lorraro.wefound.ebook.dal.BookDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import start.Phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

/** J24: the downloads tab shows a task's progress; the detail page pauses it, the long-press menu resumes it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class BaseBookDownloadingPageTest {
	@Test
	public void showsProgressPausesAndResumes() throws Exception {
		Phone phone = Phone.boot(true);
		HeldServer held = new HeldServer(Files.readAllBytes(new File("stubs/store/books/clocks.txt").toPath()));
		ActivityController<BaseBookDownloadingPage> tab = Downloads.open(phone, BaseBookDownloadingPage.class, "page_download", null, null);
		BaseBookDownloadingPage page = tab.get();
		TaskDao tasks = new TaskDao(page);
		BookDao books = new BookDao(page);
		page.getPresenter().addToDownloadQueue(Downloads.book("clocks", "How Clocks Keep Time"), held.url("clocks.txt"));
		held.await(phone, 1);
		tab.pause().resume(); // the user turns to the downloads tab
		Downloads.until(phone, () -> page.getItemsController().countItems() == 1);
		held.go();
		// Integer arithmetic gives the expected percentage: for a 300-byte body, 300*2/3 = 200,
		// 200*100/300 = 66, minus 1 gives 65, so "65%" must appear.
		int percent = held.body.length * 2 / 3 * 100 / held.body.length - 1;
		Downloads.until(phone, () -> Phone.texts(page.getWindow().getDecorView()).contains(percent + "%"));
		assertTrue(Phone.screen(page), Phone.texts(page.getWindow().getDecorView()).contains("How Clocks Keep Time"));
		assertTrue(Phone.screen(page), Phone.texts(page.getWindow().getDecorView()).contains(percent + "%"));

		ListView list = (ListView) page.findViewById(android.R.id.list);
		// Clicking the row starts the detail download page, which is built here from that started
		// intent.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity detail = Robolectric.buildActivity(BaseBookDetailDownloadPage.class, shadowOf(page).getNextStartedActivity()).setup().get();
		phone.settle(1000);
		assertTrue(Phone.screen(detail), Phone.texts(detail.getWindow().getDecorView()).contains("下载中"));
		shadowOf(detail).clickMenuItem(R.id.menuitem_download);
		// After the menu click the task's state must reach 5, and it is checked again once every
		// byte is in.
		Downloads.until(phone, () -> tasks.findTaskById("clocks").getState() == 5);
		held.go(); // the rest comes, but the task stays paused
		Downloads.until(phone, () -> tasks.findTaskById("clocks").getDownloadSize() == held.body.length);
		phone.settle(500);
		assertEquals(5, tasks.findTaskById("clocks").getState());
		// While held, the book keeps location 1 and its partial file is clocks.tmp.
		assertEquals(1, books.getBookLocation("clocks"));
		assertTrue(new File(WeFoundEnvironment.ebookDirPath, "clocks.tmp").exists());

		// The tab is paused and resumed so that its row reflects the held task before the long
		// press.
		tab.pause().resume();
		phone.settle(500);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		assertEquals("开始或暂停", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0]);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Completion shows as location 0 together with an empty list; then the task row is gone
		// and the content is in clocks.xeb.
		Downloads.until(phone, () -> books.getBookLocation("clocks") == 0 && page.getItemsController().countItems() == 0);
		assertEquals(null, tasks.findTaskById("clocks"));
		assertArrayEquals(held.body, Files.readAllBytes(new File(WeFoundEnvironment.ebookDirPath, "clocks.xeb").toPath()));
		assertEquals(0, page.getItemsController().countItems());
		phone.shutdown();
	}
}
