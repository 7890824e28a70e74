/*
 * Checks the category page the store opens. BookWebPage lists the category's books and builds its
 * options menu from the server's sort buttons, followed by refresh and search. Choosing a sort
 * item reorders the list. Tapping a book shows its detail in the same activity. Back first
 * restores the previous list from the page's history, and leaves the activity only from the first
 * page.
 */
package com.lorraro.wefound.ui.ebook.activity;

import android.app.Activity;
import android.view.Menu;
import android.widget.TextView;

import com.lorraro.cnappwefound.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import start.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

/** J18: a category opens the web page (BookWebPage, through WebIntentResolver); list, menu, detail and Back. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class BookWebPageTest {
	@Test
	public void listDetailMenuAndBack() throws Exception {
		Phone phone = Phone.boot();
		BaseBookStorePage store = StorePages.open(phone);
		StorePages.tap(store, 1); // 寓言故事
		Activity page = StorePages.follow(phone, store);
		assertEquals(BookWebPage.class, page.getClass());
		assertEquals(Arrays.asList("狐狸与灯笼", "The Miller's Three Sons"), StorePages.rows(page));

		// the menu is the page's sections: the server's sort buttons, then refresh and search
		assertEquals(Arrays.asList("按评分", "按作者", "按书名", "刷新", "搜索"), menu(page));
		// Choosing menu item 2 re-sorts the list, which swaps the two rows.
		shadowOf(page).clickMenuItem(2);
		StorePages.settle(phone);
		assertEquals(Arrays.asList("The Miller's Three Sons", "狐狸与灯笼"), StorePages.rows(page));

		StorePages.tap(page, 1); // the detail opens in the same activity
		StorePages.settle(phone);
		// With no started intent, the detail must have been shown inside this activity.
		assertNull(shadowOf(page).getNextStartedActivity());
		assertEquals("狐狸与灯笼", ((TextView) page.findViewById(android.R.id.text1)).getText().toString());
		assertTrue(Phone.texts(page.findViewById(R.id.item_toolbar)).containsAll(Arrays.asList("下载", "在线阅读")));

		page.onBackPressed(); // history: back to the sorted list
		StorePages.settle(phone);
		assertEquals(Arrays.asList("The Miller's Three Sons", "狐狸与灯笼"), StorePages.rows(page));
		// The first Back only moves within the history; the activity stays open.
		assertFalse(page.isFinishing());
		page.onBackPressed(); // the first page of the history: Back leaves
		assertTrue(page.isFinishing());
		phone.shutdown();
	}

	/**
	 * Builds a fresh RoboMenu and lets the page fill it in onPrepareOptionsMenu, then reads the
	 * titles in the order they were added.
	 */
	static List<String> menu(Activity page) {
		Menu menu = new RoboMenu(page);
		page.onPrepareOptionsMenu(menu);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++)
			titles.add(menu.getItem(i).getTitle().toString());
		return titles;
	}
}
