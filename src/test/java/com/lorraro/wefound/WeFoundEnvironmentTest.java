/*
 * Checks the process-wide setup that WeFoundEnvironment and the App do when the phone boots, and
 * its teardown. The first test boots with the App's start and reads the static fields and
 * registrations it leaves behind. It then restarts the thumbnail worker and drives the storage
 * receiver with media broadcasts. The second test runs startEnvironment, records an upgrade,
 * terminates the App and starts again, checking that the recorded upgrade is not replayed.
 */
package com.lorraro.wefound;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lorraro.wefound.download.service.DownloadService;
import com.lorraro.wefound.download.task.DownloadTask;
import com.lorraro.wefound.ebook.dal.BookDao;
import com.lorraro.wefound.ebook.model.ThumbnailManager;
import com.lorraro.wefound.reading.ReaderManager;
import com.lorraro.wefound.reading.local.LocalBookReader;
import com.lorraro.wefound.ui.ProviderHolder;
import com.lorraro.wefound.ui.actions.WebIntentResolver;
import com.lorraro.wefound.ui.activity.BaseHomePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import start.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;
import static org.robolectric.util.ReflectionHelpers.callStaticMethod;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.getStaticField;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class WeFoundEnvironmentTest {
	/** J1: App registers its services, and initialize sets up the process for the pages. */
	@Test
	public void appRegistersItsServicesAndInitializesTheEnvironment() throws Exception {
		Phone phone = Phone.boot(true);
		// Settling gives the background parts of startup time to finish before any static state is
		// read.
		phone.settle(3000);
		assertTrue(ProviderHolder.getProvider() instanceof WebIntentResolver);
		assertTrue(ReaderManager.getReader("/books/a.txt") instanceof LocalBookReader);
		// The sort key provider turns Han characters into unaccented pinyin letters.
		assertEquals("beifang", BookDao.sortKeyProvider.transform("北方"));
		// Read by reflection because the test cannot reach this static field directly.
		assertEquals(BaseHomePage.class.getName(), getStaticField(DownloadService.class, "activityClassName"));

		assertSame(phone.app, WeFoundEnvironment.appContext);
		assertTrue(WeFoundEnvironment.deviceId.length() > 0);
		// The agent must carry the app version 1.0.0 followed by a screen part; passing the agent
		// as the message prints it in full on failure.
		assertTrue(WeFoundEnvironment.customUserAgent, WeFoundEnvironment.customUserAgent.contains(";SOFTVERS=1.0.0;SCREEN="));
		assertTrue(WeFoundEnvironment.isDatabaseReady);
		assertTrue(WeFoundEnvironment.isExternalStorageReady);
		// DownloadService is bound (its binder reached the app) and started to reload its tasks (action 8).
		assertNotNull(WeFoundEnvironment.downloadServiceHelper);
		boolean reload = false;
		// Any started intent for DownloadService that carries action 8 sets reload, and |= keeps
		// it true once it is found.
		for (Intent started : shadowOf(phone.app).getAllStartedServices())
			reload |= started.getComponent().getClassName().equals(DownloadService.class.getName()) && started.getIntExtra("action", 0) == 8;
		assertTrue(reload);
		assertNotNull(getField(ThumbnailManager.getInstance(phone.app), "thread"));
		// Started again after its first run has ended, the thumbnail work runs on a new worker.
		ThumbnailManager thumbs = ThumbnailManager.getInstance(phone.app);
		Thread first = getField(thumbs, "thread");
		// Waits up to 10 s for the first run to end, so that the restart below happens on a
		// finished worker.
		first.join(10000);
		thumbs.startThread();
		assertNotSame(first, getField(thumbs, "thread"));
		((Thread) getField(thumbs, "thread")).join(10000);

		// The storage receiver hears the card go (a file: broadcast) and come back.
		String ebookDir = WeFoundEnvironment.ebookDirPath;
		// Pointing the ebook path below a plain file means no folder can exist there, so the
		// removal broadcast leaves storage reported not ready.
		File blocker = new File(phone.root, "blocker");
		blocker.createNewFile();
		WeFoundEnvironment.ebookDirPath = blocker + "/ebook/";
		phone.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///sdcard")));
		// The broadcast reaches the receiver through the main looper, so the looper is idled
		// before the flag is read.
		ShadowLooper.idleMainLooper();
		assertFalse(WeFoundEnvironment.isExternalStorageReady);
		// Restoring the real path before the mount broadcast lets the receiver find the storage
		// ready again.
		WeFoundEnvironment.ebookDirPath = ebookDir;
		phone.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
		ShadowLooper.idleMainLooper();
		assertTrue(WeFoundEnvironment.isExternalStorageReady);
		phone.shutdown();
	}

	/** After the App's onTerminate (uninitialize), a start checks the version again instead of replaying an upgrade recorded before. */
	@Test
	public void aStartAfterUninitializeChecksTheVersionAgain() throws Exception {
		Phone phone = Phone.boot();
		// A plain Activity is enough as the page that startEnvironment is given.
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		WeFoundEnvironment.startEnvironment(page, true);
		WeFoundEnvironment.handleUpgrade(false, null, new DownloadTask()); // an upgrade recorded while no page was shown
		// onTerminate uninitializes the environment; the checks below show that the recorded
		// upgrade is gone afterwards.
		phone.app.onTerminate();
		WeFoundEnvironment.startEnvironment(page, true);
		// No dialog means the recorded upgrade was not replayed, and a non-null checkTask means a
		// new version check was started.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNotNull(WeFoundEnvironment.checkTask);
		callStaticMethod(WeFoundEnvironment.class, "registerStorageReceiver"); // Robolectric terminates the App once more after the test
		phone.shutdown();
	}
}
