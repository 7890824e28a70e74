/*
 * Runs HttpDownloader against the phone's book server, a HeldServer and a bare socket, checking
 * the file it leaves and the events its listener gets. download and task build a DownloadTask
 * whose id is the destination name without .tmp. download starts the task, waits for the
 * downloader to exit and asserts its final status. Events records each callback as a string so
 * that sequences can be compared as lists. In these tests status 4 follows completion, 3 follows
 * an error and 5 follows a stop.
 */
package com.lorraro.wefound.download;

import android.content.Context;
import android.net.ConnectivityManager;

import com.lorraro.wefound.WeFoundEnvironment;
import com.lorraro.wefound.download.Downloads.HeldServer;
import com.lorraro.wefound.download.task.DownloadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import start.Phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

/** HttpDownloader: resuming from the bytes on disk, the finished file's name, failures, a stop, a phone without wifi. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class HttpDownloaderTest {
	@Test
	public void resumesFromWhatIsOnDisk() throws Exception {
		Phone phone = Phone.boot();
		byte[] body = Files.readAllBytes(new File("stubs/store/books/clocks.txt").toPath());
		String url = "http://" + phone.server.host() + "/book/clocks.txt";
		// The download writes into the .tmp file and, once done, renames it to the .xeb name in
		// the same folder.
		File tmp = new File(WeFoundEnvironment.ebookDirPath, "clocks.tmp");
		File book = new File(WeFoundEnvironment.ebookDirPath, "clocks.xeb");

		// a part on disk: the rest is appended (the body's first 1000 bytes are skipped), then the book is renamed
		Files.write(tmp.toPath(), Arrays.copyOf(body, 1000));
		// The 1000 bytes on disk count as already received, and the finished book must still equal
		// the whole body.
		Events events = download(phone, url, tmp, 2, 4);
		assertArrayEquals(body, Files.readAllBytes(book.toPath()));
		assertFalse(tmp.exists());
		assertEquals("complete " + book, events.last());
		// progress 100 is the event just before complete.
		assertEquals("progress 100", events.get(events.size() - 2));

		// the whole book on disk: only renamed (its name is taken now, so it gets a numbered one)
		Files.write(tmp.toPath(), body);
		events = download(phone, url, tmp, 2, 4);
		// clocks.xeb exists from the first run, so the finished name differs and is read back from
		// the complete event.
		String renamed = events.last().substring("complete ".length());
		// With every byte already on disk there is no progress event, only started and complete.
		assertEquals(Arrays.asList("started", "complete " + renamed), events);
		assertArrayEquals(body, Files.readAllBytes(new File(renamed).toPath()));
		assertFalse(tmp.exists());

		// more on disk than the body has: started again from nothing
		Files.write(tmp.toPath(), Arrays.copyOf(body, body.length + 10));
		download(phone, url, tmp, 4, 4); // an app package (type 4) keeps its name
		// The oversized part was discarded and the file stays at dest, so it now holds exactly the
		// body.
		assertArrayEquals(body, Files.readAllBytes(tmp.toPath()));
		phone.shutdown();
	}

	@Test
	public void failures() throws Exception {
		Phone phone = Phone.boot();
		File tmp = new File(WeFoundEnvironment.ebookDirPath, "lost.tmp");
		// A missing book gives a single error 1 event and status 3, and it leaves no part file.
		assertEquals(Arrays.asList("error 1"), download(phone, "http://" + phone.server.host() + "/book/lost.txt", tmp, 2, 3));
		assertFalse(tmp.exists());

		// a body that breaks off: failed, with its part kept on disk for a later resume
		HeldServer held = new HeldServer(new byte[3000]);
		Events events = new Events();
		HttpDownloader downloader = new HttpDownloader(phone.app, null, events);
		downloader.start(task(held.url("part.txt"), tmp, 2));
		// cut posts to the newest request's queue, so the request must have arrived first.
		held.await(phone, 1);
		held.cut();
		downloader.waitForExit();
		assertEquals(3, downloader.getStatus());
		// error 0 for a body that broke off, unlike error 1 for a missing book.
		assertEquals("error 0", events.last());
		assertEquals(1000, tmp.length());
		phone.shutdown();
	}

	/** Stopped (as the service stops or deletes its task) while the request is made: paused, nothing written. */
	@Test
	public void stopDuringTheRequestPauses() throws Exception {
		Phone phone = Phone.boot();
		File tmp = new File(WeFoundEnvironment.ebookDirPath, "clocks.tmp");
		Events events = new Events();
		HttpDownloader downloader = new HttpDownloader(phone.app, null, events);
		// A backlog of 1, and no answer until the status has been set, so the stop arrives while
		// the request is still waiting.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			downloader.start(task("http://127.0.0.1:" + server.getLocalPort() + "/clocks.txt", tmp, 2));
			// The name clocks matches the task id that task derives from clocks.tmp.
			downloader.updateStatusByName("clocks", 5);
			try (Socket client = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
				for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
				}
				// A full 4-byte answer is still sent, and the test checks that none of it reaches
				// disk.
				client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 4\r\n\r\nbook".getBytes(StandardCharsets.ISO_8859_1));
				downloader.waitForExit();
			}
		}
		assertEquals(5, downloader.getStatus());
		assertEquals(Arrays.asList("pause"), events);
		assertFalse(tmp.exists());
		phone.shutdown();
	}

	/** A phone without wifi (it has no wifi network info), on its mobile network, still downloads. */
	@Test
	public void aPhoneWithoutWifiDownloads() throws Exception {
		Phone phone = Phone.boot();
		ConnectivityManager cm = (ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		// With no wifi info and mobile as the active network, the download must still end with
		// status 4.
		shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
		download(phone, "http://" + phone.server.host() + "/book/clocks.txt", new File(WeFoundEnvironment.ebookDirPath, "clocks.tmp"), 2, 4);
		phone.shutdown();
	}

	/** Downloads into dest and returns the listener's events; the downloader ends with the given status. */
	private static Events download(Phone phone, String url, File dest, int type, int status) {
		Events events = new Events();
		HttpDownloader downloader = new HttpDownloader(phone.app, null, events);
		downloader.start(task(url, dest, type));
		downloader.waitForExit();
		assertEquals(events.toString(), status, downloader.getStatus());
		return events;
	}

	private static DownloadTask task(String url, File dest, int type) {
		DownloadTask task = new DownloadTask();
		// The id is the file name without .tmp, which is the name that updateStatusByName matches.
		task.setTaskId(dest.getName().replace(".tmp", ""));
		task.setSource(url);
		task.setDest(dest.getPath());
		task.setDownloadType(type);
		task.setState(1);
		return task;
	}

	/** What the downloader reports, in order. */
	static final class Events extends ArrayList<String> implements DownloadListener {
		String last() {
			return get(size() - 1);
		}

		public void onDownloadStarted(DownloadTask task) {
			add("started");
		}

		public void onProgress(DownloadTask task, int progress) {
			add("progress " + progress);
		}

		public void onComplete(DownloadTask task) {
			add("complete " + task.getDest());
		}

		public void onError(DownloadTask task, int error) {
			add("error " + error);
		}

		public void onPause(DownloadTask task) {
			add("pause");
		}

		public void onChanged(DownloadTask task, int status) {
		}
	}
}
