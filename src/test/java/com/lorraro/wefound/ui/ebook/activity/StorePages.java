/*
 * Shared steps for the store tests. open takes the start page's right icon to the home activity
 * and builds the store from its current tab's intent. clocksDetail goes on through one category to
 * a book's detail. follow builds whatever activity a page started last and waits for its load.
 * rows and tap read and click the visible list rows. settle has two forms: one waits out a
 * progress dialog, the other waits for any condition.
 */
package com.lorraro.wefound.ui.ebook.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.ui.activity.BaseFirstPage;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import start.Phone;

import static org.robolectric.Shadows.shadowOf;

/**
 * The way into the store as a user takes it (start page, the action bar's store icon, BaseHomePage's
 * store tab), and following the activities a page starts.
 */
final class StorePages {
	/** Start page → store icon → home page → its current tab, the store, loaded from the server. */
	static BaseBookStorePage open(Phone phone) throws Exception {
		Activity first = Robolectric.buildActivity(BaseFirstPage.class).setup().get();
		// The right icon leads to the home page, whose current tab is the store.
		first.findViewById(R.id.action_rightview).performClick();
		TabActivity home = (TabActivity) follow(phone, first);
		Intent tab = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(
				shadowOf(home.getTabHost()).getCurrentTabSpec())).getContentAsIntent();
		BaseBookStorePage store = Robolectric.buildActivity(BaseBookStorePage.class, tab).setup().get();
		final ListView list = (ListView) store.findViewById(android.R.id.list);
		// The store loads its list in the background, so this waits for the first row.
		settle(phone, () -> list.getCount() > 0);
		return store;
	}

	/** The store → 科普读物 → How Clocks Keep Time: the book's detail page, loaded. */
	static Activity clocksDetail(Phone phone) throws Exception {
		BaseBookStorePage store = open(phone);
		tap(store, 3); // 科普读物
		Activity page = follow(phone, store);
		// The detail replaces the list in the same activity, so there is nothing to follow; settle
		// waits for it to load.
		tap(page, 0); // How Clocks Keep Time: the detail opens in the same activity
		settle(phone);
		return page;
	}

	/** Builds the activity the page started last (with the intent the app made) and lets it load. */
	static Activity follow(Phone phone, Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		// The class comes from the intent's component name, so the test builds whichever page the
		// app chose.
		Activity to = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		// settle runs before returning, so the new page's first load has ended.
		settle(phone);
		return to;
	}

	/** The first line (text1) of each row the page's list shows. */
	static List<String> rows(Activity page) {
		ListView list = (ListView) page.findViewById(android.R.id.list);
		List<String> rows = new ArrayList<>();
		// getChildCount counts only the row views laid out, not the adapter's count, so rows off
		// the screen are not listed.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text1 = (TextView) list.getChildAt(i).findViewById(android.R.id.text1);
			rows.add(text1.getText().toString());
		}
		return rows;
	}

	/** Taps a row of the page's list. */
	static void tap(Activity page, int row) {
		ListView list = (ListView) page.findViewById(android.R.id.list);
		// The row index is passed as both position and id.
		list.performItemClick(list.getChildAt(row), row, row);
	}

	/** Idles the main looper until no progress dialog shows (the page's load has ended). */
	static void settle(Phone phone) throws Exception {
		// The 200 ms settle first gives a starting load time to show its progress dialog. Without
		// it, the check below could pass before loading begins.
		phone.settle(200);
		// The wait ends when the latest dialog is not a ProgressDialog or is no longer showing.
		settle(phone, () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				|| !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Idles the main looper until done() holds (at most 15 s), letting the page's background loads finish. */
	static void settle(Phone phone, BooleanSupplier done) throws Exception {
		// 150 rounds of 100 ms give 15 s at most. On timeout this returns without failing.
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++)
			phone.settle(100);
	}
}
