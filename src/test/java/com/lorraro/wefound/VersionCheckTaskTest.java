/*
 * Drives the start page's version check against a copied store folder, whose version.info decides
 * what the update server answers. boot copies the stub store and points the store property at the
 * copy before Phone.boot. offer rewrites version.info, and start builds the first page, accepts
 * the terms dialog if it is showing, and returns whichever dialog is then on screen. Tests must
 * call boot first and offer before start, and they reset versionCheckDue between starts made in
 * one process.
 */
package com.lorraro.wefound;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.ui.activity.BaseFirstPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;
import java.util.zip.ZipInputStream;

import start.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class VersionCheckTaskTest {
	/**
	 * Holds the copy that the current test runs on; boot sets it and offer writes into it, so
	 * offer only works after boot.
	 */
	private static Path store;

	/** Boots the phone on a copy of the store's data folder, as the start command takes one with -Dstore. */
	private static Phone boot() throws Exception {
		Path from = Paths.get("stubs/store");
		// The nanoTime suffix gives each boot a fresh folder, so edits to version.info never reach
		// another test or the stub itself.
		store = Files.createDirectories(Paths.get("target/run")).resolve("store-" + System.nanoTime());
		try (Stream<Path> files = Files.walk(from)) {
			// Files.walk yields the root first and parents before their children, so each folder
			// is created before its files are copied; the root maps to an empty relative path, so
			// its copy creates store itself.
			for (Path f : (Iterable<Path>) files::iterator)
				Files.copy(f, store.resolve(from.relativize(f).toString()));
		}
		// Set before Phone.boot so that the app reads the copied folder as its store.
		System.setProperty("store", store.toString());
		return Phone.boot();
	}

	/** Writes the version that the copy's update server offers, as a user edits its version.info. */
	private static void offer(String version, boolean forced) throws Exception {
		// Replaces the whole file each time, so only the latest offer is seen; forced is written
		// as true or false.
		Files.write(store.resolve("version.info"), ("version=" + version + "\nforced=" + forced + "\n").getBytes(StandardCharsets.UTF_8));
	}

	/** Starts the start page (the version check runs once the terms are accepted) and returns the dialog then on screen. */
	private static AlertDialog start(Phone phone) throws Exception {
		Robolectric.buildActivity(BaseFirstPage.class).setup();
		// Settling lets background work finish before the dialog is read, including the version
		// request when the terms are already accepted.
		phone.settle(5000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// While the terms are not accepted, the showing dialog is the terms dialog; pressing its
		// positive button accepts them and lets the version check run, and any dialog that check
		// shows becomes the latest.
		if (dialog != null && dialog.isShowing() && !WeFoundEnvironment.isEulaAccepted) {
			press(dialog, DialogInterface.BUTTON_POSITIVE);
			phone.settle(5000);
			dialog = ShadowAlertDialog.getLatestAlertDialog();
		}
		// Returns null when the latest dialog is no longer showing, as with the accepted terms
		// dialog when no upgrade is offered.
		return dialog.isShowing() ? dialog : null;
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs the click's handlers and the messages they post before the
		// caller goes on.
		ShadowLooper.idleMainLooper();
	}

	private static String message(AlertDialog dialog) {
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/** J5: an optional upgrade (230) accepted downloads the package and opens the installer with it. */
	@Test
	public void acceptedUpgradeDownloadsThePackageAndOpensTheInstaller() throws Exception {
		Phone phone = boot();
		offer("1.1.0", false);
		AlertDialog upgrade = start(phone);
		assertEquals(phone.app.getString(R.string.upgrade_confirm), message(upgrade));
		press(upgrade, DialogInterface.BUTTON_POSITIVE);
		// A much longer settle than in start, leaving time for the package to download.
		phone.settle(20000);

		Intent installer = shadowOf(phone.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		File apk = new File(installer.getData().getPath());
		// The package lands in the ebook folder under a name built from the package name and the
		// offered version.
		assertEquals(new File(WeFoundEnvironment.ebookDirPath, "com.lorraro.wefound.wefound-1.1.0.apk"), apk);
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(apk))) {
			// A first zip entry named version.txt shows that an archive was stored.
			assertEquals("version.txt", zip.getNextEntry().getName());
		}
		phone.shutdown();
	}

	/** The update server's answer: no newer version (the shipped one) shows nothing, a forced one 231; a declined optional one is dropped. */
	@Test
	public void versionAnswerChoosesTheUpgradeDialog() throws Exception {
		Phone phone = boot();
		// The stub store as copied offers no newer version, so once the terms are accepted nothing
		// is showing and no upgrade is requested.
		assertNull(start(phone));
		assertFalse(WeFoundEnvironment.upgradeRequested);

		// Each start below is a new process: the check runs once per process.
		WeFoundEnvironment.versionCheckDue = true;
		offer("2.0", true);
		AlertDialog forced = start(phone);
		assertEquals(phone.app.getString(R.string.force_upgrade_confirm), message(forced));
		// Dismissed so that, if a later start shows nothing, start returns null rather than this
		// dialog.
		forced.dismiss();

		WeFoundEnvironment.versionCheckDue = true;
		offer("1.0.1", false);
		AlertDialog optional = start(phone);
		assertEquals(phone.app.getString(R.string.upgrade_confirm), message(optional));
		// Declining the optional upgrade must leave no pending download task, no upgrade request
		// and no started activity; the checks below run after a settle.
		press(optional, DialogInterface.BUTTON_NEGATIVE);
		phone.settle(3000);
		assertNull(WeFoundEnvironment.pendingDownloadTask);
		assertFalse(WeFoundEnvironment.upgradeRequested);
		assertNull(shadowOf(phone.app).getNextStartedActivity());
		phone.shutdown();
	}
}
