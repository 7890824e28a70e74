/*
 * Shared steps for the library tests. open goes from the start page's dialog and left icon to the
 * home activity, then builds the library page from the current tab's intent. book writes a test
 * book in a chosen encoding. next, clickDialog and chooseItem drive started intents and dialogs,
 * idling the main looper so their effects are applied before the caller checks. until polls a
 * condition and sleeps between idles, so background threads can move on.
 */
package com.lorraro.wefound.ui.ebook.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.WeFoundEnvironment;
import com.lorraro.wefound.model.BookInfo2;
import com.lorraro.wefound.ui.activity.BaseFirstPage;
import com.lorraro.wefound.widget.ItemListAdapter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The way a user takes to the library: start page (terms accepted), the action bar's left icon,
 * BaseHomePage, then its library tab. Robolectric's TabHost keeps the tab intents but starts no tab
 * activity, so the tab's own intent is started here. Books are .txt files written from strings.
 */
public final class LibraryTab {
	public static ActivityController<BaseBookLibPage> open() throws Exception {
		Activity first = Robolectric.buildActivity(BaseFirstPage.class).setup().get();
		// The start page's dialog is accepted before the icon is clicked, as a user would.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		first.findViewById(R.id.action_leftview).performClick();
		Intent home = next(first);
		TabActivity tabs = (TabActivity) Robolectric.buildActivity(
				Class.forName(home.getComponent().getClassName()).asSubclass(Activity.class), home).setup().get();
		// Shadow.extract gives the tab spec's shadow, which is the only place the tab's content
		// intent can be read.
		ShadowTabHost.ShadowTabSpec tab = Shadow.extract(shadowOf(tabs.getTabHost()).getCurrentTabSpec());
		return Robolectric.buildActivity(BaseBookLibPage.class, tab.getContentAsIntent()).setup();
	}

	/** Writes a book into the run's storage folder (WeFoundEnvironment.ebookDirPath). */
	public static File book(String name, String text, String charset) throws Exception {
		File file = new File(WeFoundEnvironment.ebookDirPath, name);
		FileOutputStream out = new FileOutputStream(file);
		// The text is encoded with the given charset, so a test controls the file's encoding, for
		// example GB2312.
		out.write(text.getBytes(charset));
		out.close();
		return file;
	}

	public static Intent next(Activity activity) {
		// Each call takes the next intent off the activity's started queue, so a second call sees
		// a later start; it is null when nothing was started.
		return shadowOf(activity).getNextStartedActivity();
	}

	public static AlertDialog clickDialog(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		// Idling runs the work the click posted before the caller looks at its result.
		ShadowLooper.idleMainLooper();
		return dialog;
	}

	public static void chooseItem(int index) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper while background work (tasks, threads) goes on, until the condition holds (20 s at most). */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		// 400 rounds of 50 ms give the 20 s limit. If the condition is still false after that,
		// this returns without failing and the caller's assertion decides.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		// One last idle applies what was posted after the condition turned true.
		ShadowLooper.idleMainLooper();
	}

	/** Titles of the listed books, in list order. */
	public static List<String> titles(ItemListAdapter list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.countItems(); i++)
			out.add(((BookInfo2) list.getItem(i)).getDescription());
		return out;
	}
}
