/*
 * Three independent tests. The first walks a plain-text book through every way of turning pages
 * and checks the place that is saved on leaving. The second runs the reader's TaskQueue through a
 * burst of queued work and then a progress view that throws. The third calls the page-curl widget
 * with no Scroller behind it. Each reader test boots its own Phone, adds its book through
 * ReaderDriver and shuts the phone down at the end.
 */
package com.lorraro.wefound.ui.ebook.reading;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SeekBar;

import com.lorraro.wefound.ebook.dal.BookDao;
import com.lorraro.wefound.ebook.entity.BookInfo2;
import com.lorraro.wefound.ui.ebook.activity.BaseBookLibPage;
import com.lorraro.wefound.ui.ebook.activity.LibraryTab;
import com.lorraro.widget.PageCurlView;
import com.lorraro.widget.PageUpdateCallback;
import com.lorraro.widget.TaskQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

import start.Phone;

import static com.lorraro.wefound.ui.ebook.reading.ReaderDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

/** J13: a .txt book tapped in the library tab (reached from the start page), opened, paged by tap, drag and seek bar, left and reopened at its place. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class BaseBookReadPageTest {
	@Test
	public void readsPagesAndReopensAtTheSavedPlace() throws Exception {
		Phone phone = Phone.boot();
		BookInfo2 book = addBook(phone, "书.txt", chapters(6));
		BaseBookLibPage lib = LibraryTab.open().get(); // start page, home page, its library tab
		phone.settle(500);
		ListView list = (ListView) lib.findViewById(android.R.id.list);
		shadowOf(list).performItemClick(0);
		// Clicking the book's row queues the reader's intent. It is kept so that the same intent
		// can reopen the book after the first reader finishes.
		Intent readIntent = shadowOf(lib).getNextStartedActivity();

		BaseBookReadPage page = open(phone, readIntent);
		assertTrue(page.readingView.isBookOpen());
		assertEquals(1, page.readingView.getCurrentPage());
		assertEquals(6, page.readingView.getPageCount());

		// Each turn is checked against the page before it: x 300 turns forward, a leftward drag
		// from 300 to 100 in 20-pixel steps turns forward once more, and x 20 turns back.
		tap(phone, page, 300, 200);
		assertEquals(2, page.readingView.getCurrentPage());
		touch(page.readingView, MotionEvent.ACTION_DOWN, 300, 300);
		for (int x = 280; x >= 100; x -= 20)
			touch(page.readingView, MotionEvent.ACTION_MOVE, x, 300);
		touch(page.readingView, MotionEvent.ACTION_UP, 100, 300);
		// The drag leaves a turn running, so animate draws frames until the reader accepts turns
		// again before the page is read.
		animate(phone, page);
		assertEquals(3, page.readingView.getCurrentPage());
		tap(phone, page, 20, 200);
		assertEquals(2, page.readingView.getCurrentPage());

		tap(phone, page, 160, 235);
		assertEquals("2/6", page.trackingText.getText().toString());
		// The bar runs 0 to 100: page 2 of 6 is 33.33, kept as 33.
		assertEquals(33, page.progressSeekBar.getProgress());
		SeekBar seek = page.progressSeekBar;
		seek.setProgress(84);
		// setProgress never fires onStopTrackingTouch, a touch callback, so the test calls it. 84
		// of 100 over 6 pages is 5.04, which lands on page 5.
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		idle(phone);
		assertEquals(5, page.readingView.getCurrentPage());

		page.onBackPressed(); // closes the controls
		// A second of looper time lets the controls finish hiding before the second back press,
		// which finishes the reader.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		page.onBackPressed();
		idle(phone);
		assertTrue(page.isFinishing());
		// Leaving writes the book's row. Its progress is the page reached over the page count, 5 /
		// 6.
		BookInfo2 saved = new BookDao(phone.app).getBookById(book.bookId);
		assertEquals(8, saved.fileType);
		assertEquals(0, saved.readCount);
		assertEquals(5 / 6f, saved.progress, 0.001);

		// Opening with the same intent must land on the saved page 5 again.
		BaseBookReadPage again = open(phone, readIntent);
		assertEquals(5, again.readingView.getCurrentPage());
		phone.shutdown();
	}

	/** The reader's queued work runs and the reader takes turns again once the queue drains. */
	@Test
	public void queuedWorkRunsAndTheQueueEmpties() throws Exception {
		Phone phone = Phone.boot();
		BookInfo2 book = addBook(phone, "书.txt", chapters(6));
		BaseBookReadPage page = open(phone, new Intent(phone.app, BaseBookReadPage.class)
				.putExtra("activityid", "page_bookread").putExtra("id", book.bookId));
		// a comment saved on the note page, then the screen turned: two tasks queued at once while the worker is idle
		BaseBookReadNotePage.commentDesc = "第1章";
		BaseBookReadNotePage.commentText = "好";
		BaseBookReadNotePage.commentSaved = true;
		// With the note fields set, the configuration change makes the reader queue its work.
		// After idle, the reader must accept turns again, so the queue's busy state has to be
		// cleared.
		page.onConfigurationChanged(page.getResources().getConfiguration());
		idle(phone);
		assertTrue(page.readingView.canTurnPageNow());

		// a progress view whose window is gone throws when the drained queue dismisses it
		TaskQueue.setProgressView(new PageUpdateCallback() {
			public void show() {
			}

			public void setMessage(CharSequence message) {
			}

			public void dismiss() {
				throw new IllegalArgumentException("View not attached to window manager");
			}
		});
		// The page change must still complete and unlock turning even though dismiss throws when
		// the queue drains.
		page.readingView.gotoPage(3);
		idle(phone);
		assertEquals(3, page.readingView.getCurrentPage());
		assertTrue(page.readingView.canTurnPageNow());
		phone.shutdown();
	}

	/** The page curl built without a Scroller stops and advances, and a turn dragged to the page's side still folds. */
	@Test
	public void pageCurlWithoutAScrollerAndAtThePageSide() {
		PageCurlView curl = new PageCurlView();
		// The no-argument constructor leaves no Scroller. Stopping must not fail, and
		// advanceAnimation must report no running animation.
		curl.stopAnimation();
		assertFalse(curl.advanceAnimation());
		curl.setPages(400, 300, 480, 800, null, null);
		// No assertion follows: the test passes when this call returns without throwing.
		curl.setTouchPoint(480, 300);
	}
}
