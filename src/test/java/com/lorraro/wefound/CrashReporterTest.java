/*
 * Checks that a throwable escaping a worker thread ends up in the app's log file. The phone is
 * booted and the first page is set up before a named thread throws an exception that wraps a
 * cause. The log file is then read back and checked for the message, the thread name, the trace
 * and the cause.
 */
package com.lorraro.wefound;

import com.lorraro.wefound.ui.activity.BaseFirstPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import start.Phone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class CrashReporterTest {
	/** J6: an error no code catches is written with its trace and cause to the log folder. */
	@Test
	public void uncaughtErrorIsWrittenToTheLogFolder() throws Exception {
		Phone phone = Phone.boot();
		Robolectric.buildActivity(BaseFirstPage.class).setup();
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("shelf collapsed", new ArithmeticException("too many books"));
			}
		}, "shelf-worker");
		worker.start();
		// join waits until the thread has died, and the uncaught handler runs on that thread
		// before it ends, so the log has been written by the time join returns.
		worker.join();

		String log = new String(Files.readAllBytes(new File(WeFoundEnvironment.logDirPath, "Acme_g0.log").toPath()), StandardCharsets.UTF_8);
		// The expected text fixes the layout: the message, CRLF, the thread name followed by "
		// Trace: ", CRLF, and then the first frame, which belongs to this test's anonymous
		// Runnable and so starts with the test class name.
		assertTrue(log, log.contains("shelf collapsed\r\nshelf-worker Trace: \r\n" + CrashReporterTest.class.getName()));
		assertTrue(log, log.contains("Cause: java.lang.ArithmeticException: too many books"));
		phone.shutdown();
	}
}
