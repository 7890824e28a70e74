/*
 * Leads from the start page into the home page. After the terms are accepted on BaseFirstPage, its
 * right action's intent builds BaseHomePage, whose tab host must open on the store tab. The left
 * action's intent is then delivered to that same page with newIntent, and the tab switches to the
 * library. Finally each of the three tabs is selected, and its tag is paired with the activity
 * class its content intent starts.
 */
package com.lorraro.wefound.ui.activity;

import android.content.DialogInterface;
import android.widget.TabHost;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.ui.ebook.activity.BaseBookDownloadingPage;
import com.lorraro.wefound.ui.ebook.activity.BaseBookLibPage;
import com.lorraro.wefound.ui.ebook.activity.BaseBookStorePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import start.Phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class BaseHomePageTest {
	/** J4: the start page's store icon opens the home page on its store tab; its library icon switches to the library. */
	@Test
	public void homePageShowsLibraryDownloadsAndStoreTabsAndSelectsTheNamedOne() throws Exception {
		Phone phone = Phone.boot();
		BaseFirstPage first = Robolectric.buildActivity(BaseFirstPage.class).setup().get();
		// Clicking the terms dialog's positive button lets the start page go on to its action
		// views.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.settle(5000);
		first.findViewById(R.id.action_rightview).performClick();
		ActivityController<BaseHomePage> home = Robolectric.buildActivity(BaseHomePage.class, shadowOf(first).getNextStartedActivity()).setup();
		TabHost tabs = home.get().getTabHost();
		assertEquals(first.getString(R.string.book_store), tabs.getCurrentTabTag());

		first.findViewById(R.id.action_leftview).performClick();
		// newIntent hands the intent to the existing home page instead of building a new one, so
		// the tab switch must come from handling a fresh intent.
		home.newIntent(shadowOf(first).getNextStartedActivity());
		assertEquals(first.getString(R.string.book_lib), tabs.getCurrentTabTag());

		List<String> pages = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			// Each entry is the tab tag plus the content activity's class name, so the expected
			// list fixes both the tab order and what each tab hosts.
			tabs.setCurrentTab(i);
			ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabs).getCurrentTabSpec());
			pages.add(tabs.getCurrentTabTag() + " " + spec.getContentAsIntent().getComponent().getClassName());
		}
		assertEquals(Arrays.asList("书库 " + BaseBookLibPage.class.getName(), "下载 " + BaseBookDownloadingPage.class.getName(),
				"书城 " + BaseBookStorePage.class.getName()), pages);
		phone.shutdown();
	}
}
