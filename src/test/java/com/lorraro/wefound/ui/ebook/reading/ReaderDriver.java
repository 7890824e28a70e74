/*
 * Turns strings into books on disk and in the database, and drives the reader with touches and
 * clock steps. Each driving helper waits for TaskQueue to drain, or for the running turn to end,
 * before a test reads state.
 */
package com.lorraro.wefound.ui.ebook.reading;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lorraro.wefound.WeFoundEnvironment;
import com.lorraro.wefound.ebook.dal.BookDao;
import com.lorraro.wefound.ebook.entity.BookInfo2;
import com.lorraro.widget.TaskQueue;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import start.Phone;

/** Test support: books made from strings, and the reader driven as a user drives it. */
public final class ReaderDriver {
	/**
	 * n chapters, each a heading line and a line of 60 characters: one page each at the default font
	 * size on the default screen (the stand-in lays out 9 x 8 cells there).
	 */
	public static String chapters(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= n; i++) {
			sb.append("第").append(i).append("章\n");
			for (int j = 0; j < 60; j++)
				sb.append((char) ('一' + (i * 7 + j) % 50));
			sb.append('\n');
		}
		return sb.toString();
	}

	/** Writes the text in GB18030 to the books folder and adds the book as the importer does. */
	public static BookInfo2 addBook(Phone phone, String name, String text) throws Exception {
		File file = new File(WeFoundEnvironment.ebookDirPath, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The text is written with no byte-order mark, so whoever reads the file must tell the
			// encoding from the bytes alone.
			out.write(text.getBytes("GB18030"));
		}
		BookInfo2 book = new BookInfo2(null, file.getPath(), "佚名");
		new BookDao(phone.app).insertBook(book);
		return book;
	}

	/** Starts the reader as the app's intent asks and waits until the book is open. */
	public static BaseBookReadPage open(Phone phone, Intent intent) throws Exception {
		BaseBookReadPage page = Robolectric.buildActivity(BaseBookReadPage.class, intent).setup().get();
		idle(phone);
		return page;
	}

	/** Runs the main looper until the reader's task queue is done. */
	public static void idle(Phone phone) throws Exception {
		phone.settle(50);
		// At most 200 more settles of 50 ms, about 10 s, so a queue that never drains ends the
		// wait instead of hanging the test. The final settle lets work posted after the queue run.
		for (int i = 0; i < 200 && TaskQueue.hasPending(); i++)
			phone.settle(50);
		phone.settle(100);
	}

	public static void touch(View view, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** A tap at (x, y) on the page, then the page turn it starts played to its end. */
	public static void tap(Phone phone, BaseBookReadPage page, float x, float y) throws Exception {
		touch(page.readingView, MotionEvent.ACTION_DOWN, x, y);
		touch(page.readingView, MotionEvent.ACTION_UP, x, y);
		animate(phone, page);
	}

	/** Draws the reading view frame by frame, advancing the clock, until no turn is running. */
	public static void animate(Phone phone, BaseBookReadPage page) throws Exception {
		Canvas canvas = new Canvas(Bitmap.createBitmap(page.readingView.getWidth(), page.readingView.getHeight(),
				Bitmap.Config.RGB_565));
		// At most 100 frames, each advancing the clock by 50 ms. The i > 2 check makes at least
		// four frames run before canTurnPageNow can end the loop.
		for (int i = 0; i < 100; i++) {
			phone.settle(10);
			page.readingView.draw(canvas);
			ShadowSystemClock.advanceBy(Duration.ofMillis(50));
			if (i > 2 && page.readingView.canTurnPageNow())
				break;
		}
		phone.settle(50);
	}
}
