/*
 * Drives the download service end to end on a booted Phone. In the first test, a store book chosen
 * on its web page is queued, fetched from the phone's server and filed into the library. In the
 * second, a book the server lacks fails without stopping the queue behind it. The third calls the
 * service's progress hook directly. Each test boots its own Phone, shuts it down at the end, and
 * checks the outcome through BookDao, TaskDao, the ebook folder, toasts and notifications.
 */
package com.lorraro.wefound.download.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.lorraro.wefound.WeFoundEnvironment;
import com.lorraro.wefound.download.Downloads;
import com.lorraro.wefound.download.task.DownloadTask;
import com.lorraro.wefound.download.task.TaskDao;
import com.lorraro.wefound.ebook.dal.BookDao;
import com.lorraro.wefound.model.BookInfo2;
import com.lorraro.wefound.ui.ebook.activity.BaseBookDownloadingPage;
import com.lorraro.wefound.ui.ebook.activity.BookWebPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import start.Phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

/** J23: a store book's download item queues it; the service downloads it into the library. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class DownloadServiceTest {
	/**
	 * Expected bytes of the downloaded book, read once at class load from a path relative to the
	 * working directory. If that file is missing, read throws and class initialisation fails, so
	 * every test in the class fails.
	 */
	private static final byte[] CLOCKS = read("stubs/store/books/clocks.txt");

	@Test
	public void storeBookIsDownloadedIntoTheLibrary() throws Exception {
		Phone phone = Phone.boot(true);
		BookWebPage page = Downloads.storeBook(phone, "clocks");
		BookDao books = new BookDao(page);
		Downloads.choose(page, "下载");
		// Polls until the library reports location 0 for the book, which the test takes as the
		// download being filed. The settle that follows gives the toast and the notification time
		// to post before they are checked.
		Downloads.until(phone, () -> books.getBookLocation("clocks") == 0);
		phone.settle(500);
		assertEquals("图书 How Clocks Keep Time 已添加至下载队列中", ShadowToast.getTextOfLatestToast());
		File dir = new File(WeFoundEnvironment.ebookDirPath);
		// The folder must hold exactly one file, so any leftover temporary file would also fail
		// this check.
		assertEquals(Arrays.asList("clocks.xeb"), Arrays.asList(dir.list()));
		assertArrayEquals(CLOCKS, read(dir + "/clocks.xeb"));
		assertEquals(dir + "/clocks.xeb", new File(books.getBookById("clocks").filePath).getPath());
		assertNotNull(books.getBookById("clocks").cover);
		// A finished download leaves no task row behind.
		assertNull(new TaskDao(page).findTaskById("clocks"));
		// The first notification posted is taken as the completion notice, whose ticker text names
		// the book.
		Notification done = shadowOf((NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("图书 How Clocks Keep Time 已经下载完毕", done.tickerText);
		phone.shutdown();
	}

	@Test
	public void aBookTheServerLacksFailsAndTheQueueGoesOn() throws Exception {
		Phone phone = Phone.boot(true);
		// Opens the downloads tab activity, whose presenter queues books directly without going
		// through a store page.
		ActivityController<BaseBookDownloadingPage> tab = Downloads.open(phone, BaseBookDownloadingPage.class, "page_download", null, null);
		BookDao books = new BookDao(tab.get());
		TaskDao tasks = new TaskDao(tab.get());
		String store = "http://" + phone.server.host() + "/book/";
		// The lost book is queued first, so the clocks book can only arrive if the queue moves
		// past the failure.
		tab.get().getPresenter().addToDownloadQueue(Downloads.book("lost", "Lost Book"), store + "lost.txt");
		tab.get().getPresenter().addToDownloadQueue(Downloads.book("clocks", "How Clocks Keep Time"), store + "clocks.txt");
		Downloads.until(phone, () -> books.getBookLocation("clocks") == 0);
		assertArrayEquals(CLOCKS, read(WeFoundEnvironment.ebookDirPath + "clocks.xeb"));
		// State 3 is the value DownloadTaskQueueTest treats as failed.
		assertEquals(3, tasks.findTaskById("lost").getState());
		// The failed book keeps a library row, at location 1 rather than the finished book's 0.
		assertEquals(1, books.getBookLocation("lost"));
		// No partial file is left behind for the failed book.
		assertFalse(new File(WeFoundEnvironment.ebookDirPath, "lost.tmp").exists());
		tab.pause().resume(); // the downloads tab shows it failed
		Downloads.until(phone, () -> tab.get().getItemsController().countItems() == 1);
		// The single listed item's page number carries the failed state 3.
		assertEquals(3, ((BookInfo2) tab.get().getItemsController().getItem(0)).getPageNumber());
		phone.shutdown();
	}

	/** The percent the downloads tab is told, one less than done: past 21 MB an int product would overflow. */
	@Test
	public void progressOfALargeBookIsItsPercent() throws Exception {
		Phone phone = Phone.boot();
		// Builds the service alone through Robolectric and registers a callback through its
		// binder, so every status the service reports lands in told.
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		List<Integer> told = new ArrayList<>();
		((DownloadServiceStub) service.onBind(null)).registerCallback(new ConnectServiceStub() {
			public void onTaskStateChanged(String id, int status) { told.add(status); }
			public void onTaskComplete(String id) {}
			public void onTaskPaused(String id) {}
			public void onTaskCancelled(String id) {}
		});
		DownloadTask task = new DownloadTask();
		task.setTaskId("big");
		// Worked numbers: 512,000,000 × 100 is 51,200,000,000, far beyond the int limit of
		// 2,147,483,647. The true ratio is 64 percent, so the expected report is 63.
		task.setWholeSize(800_000_000);
		task.setDownloadSize(512_000_000);
		service.onProgress(task, 0);
		// Exactly one status must be sent, and it must be 63.
		assertEquals(Arrays.asList(63), told);
		phone.shutdown();
	}

	/**
	 * Reads a whole file as bytes and wraps any I/O failure in an unchecked exception, so it can
	 * be used in the static field initialiser.
	 */
	private static byte[] read(String path) {
		try {
			return Files.readAllBytes(new File(path).toPath());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
