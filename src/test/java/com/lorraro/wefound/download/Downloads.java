/*
 * Helpers for the download tests: opening pages through the app's own intent resolver, clicking
 * options menu items by title, and polling the phone until a condition holds. They also build
 * store book items and run a local socket server whose responses can be held back. HeldServer's
 * accept thread starts one answer thread per connection and hands it a queue. go and cut post to
 * the newest connection's queue, so a test must await that request before calling them.
 */
package com.lorraro.wefound.download;

import android.app.Activity;
import android.content.Intent;

import com.lorraro.wefound.model.BookInfo2;
import com.lorraro.wefound.ui.IntentHelper;
import com.lorraro.wefound.ui.ebook.activity.BookWebPage;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import start.Phone;

import static org.robolectric.Shadows.shadowOf;

/** The ways into downloads the download tests share: store pages, menus, a book server that holds its answers. */
public final class Downloads {
	/** Opens a page the way the app does (its page resolver's intent for the key), and lets it load. */
	public static <T extends Activity> ActivityController<T> open(Phone phone, Class<T> page, String key, String id, String name) throws Exception {
		// The resolver needs a live activity to build its intent, so a throwaway one is set up
		// first.
		Intent intent = IntentHelper.createIntentFromProvider(Robolectric.buildActivity(Activity.class).setup().get(), key, null, id, name);
		ActivityController<T> activity = Robolectric.buildActivity(page, intent).setup();
		// 1.5 s of settling lets the page's first load run before the caller inspects it.
		phone.settle(1500);
		return activity;
	}

	/** A store book's detail page (page_web), as a category list's row opens it. */
	public static BookWebPage storeBook(Phone phone, String bookId) throws Exception {
		return open(phone, BookWebPage.class, "page_web", "http://" + phone.server.host() + "/wepps/wf.do?wfaddr=book&bid=" + bookId, null).get();
	}

	/** Chooses the options menu item with this title, as the page builds its menu. */
	public static void choose(Activity page, String title) {
		RoboMenu menu = new RoboMenu(page);
		// The menu is filled only through onPrepareOptionsMenu, so items added only in
		// onCreateOptionsMenu are not found.
		page.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			if (title.contentEquals(menu.getItem(i).getTitle())) {
				shadowOf(page).clickMenuItem(menu.getItem(i).getItemId());
				return;
			}
		throw new AssertionError("no menu item " + title);
	}

	/** Lets the phone run until done() holds (at most 15 s). */
	public static void until(Phone phone, BooleanSupplier done) throws Exception {
		// 150 steps of 100 ms bound the wait at 15 s; on timeout it returns without failing, so
		// callers must check their condition afterwards.
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++)
			phone.settle(100);
	}

	/** A store list's book item, as addToDownloadQueue gets it. */
	public static BookInfo2 book(String id, String title) {
		BookInfo2 book = new BookInfo2(id);
		book.setName(id);
		book.setDescription(title);
		return book;
	}

	/**
	 * A book file server whose answers declare the whole body but send its first third only, then
	 * wait: go() sends the next third of the newest answer, cut() closes it short.
	 */
	public static final class HeldServer {
		/**
		 * Public so that tests can compare what was written to disk with what was served.
		 */
		public final byte[] body;
		private final ServerSocket socket;
		/**
		 * Holds one queue per accepted connection, in arrival order; copy-on-write because the
		 * accept thread appends while test threads read the size and the last element.
		 */
		private final List<BlockingQueue<Boolean>> answers = new CopyOnWriteArrayList<>();

		public HeldServer(byte[] body) throws Exception {
			this.body = body;
			// Port 0 picks a free port, binding to loopback keeps the server on this machine, and
			// the backlog is 10.
			socket = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
			Thread accept = new Thread(() -> {
				try {
					// Runs until accept throws; the daemon flag keeps this thread from holding the
					// JVM open.
					while (true) {
						Socket client = socket.accept();
						BlockingQueue<Boolean> steps = new LinkedBlockingQueue<>();
						answers.add(steps);
						Thread answer = new Thread(() -> answer(client, steps));
						answer.setDaemon(true);
						answer.start();
					}
				} catch (Exception e) {
					// closed
				}
			});
			accept.setDaemon(true);
			accept.start();
		}

		public String url(String file) {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/" + file;
		}

		/** Waits (15 s at most) until the n-th request has come. */
		public void await(Phone phone, int n) throws Exception {
			until(phone, () -> answers.size() >= n);
		}

		public void go() {
			answers.get(answers.size() - 1).add(true);
		}

		public void cut() {
			answers.get(answers.size() - 1).add(false);
		}

		private void answer(Socket client, BlockingQueue<Boolean> steps) {
			try (Socket c = client) {
				BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
				// Reads and ignores the request line and headers, up to the blank line.
				for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
				}
				OutputStream out = c.getOutputStream();
				// The declared length is the full body, so a client that receives only part of it
				// sees a short body when the connection closes.
				out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
						.getBytes(StandardCharsets.ISO_8859_1));
				for (int third = 0; third < 3; third++) {
					// The first third goes out at once; each later third waits for a step, and a
					// false from cut returns, which closes the socket through try-with-resources.
					if (third > 0 && !steps.take())
						return;
					// Integer division makes the thirds add up to the body: 3000 bytes split at
					// 1000 and 2000, and 10 bytes give 0–3, 3–6 and 6–10.
					int from = body.length * third / 3;
					out.write(body, from, body.length * (third + 1) / 3 - from);
					out.flush();
				}
			} catch (Exception e) {
				// the client went away
			}
		}
	}
}
