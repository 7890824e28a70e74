/*
 * Checks the online reader opened from the detail page's 在线阅读 button. The catalogue lists three
 * chapters, and a tapped chapter shows its text. Previous and next walk the catalogue and are
 * hidden at its first and last chapter. Back from a chapter returns to the catalogue within the
 * same activity. A final reflection check reads the catalogue page's pageItems, to confirm that
 * after two loads it still holds three chapters rather than a doubled list.
 */
package com.lorraro.wefound.ui.ebook.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lorraro.cnappwefound.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import start.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

/** J21: the detail page's "read online" button opens the catalogue; chapters with previous and next. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class BookReadWebPageTest {
	@Test
	public void catalogueAndChapters() throws Exception {
		Phone phone = Phone.boot();
		Activity detail = StorePages.clocksDetail(phone);
		ArrayList<View> button = new ArrayList<>();
		// The button is found by its visible text inside item_toolbar, and the first match is
		// clicked.
		detail.findViewById(R.id.item_toolbar).findViewsWithText(button, "在线阅读", View.FIND_VIEWS_WITH_TEXT);
		button.get(0).performClick();
		Activity reader = StorePages.follow(phone, detail);
		assertEquals(BookReadWebPage.class, reader.getClass());
		assertEquals(Arrays.asList("Chapter 1: Something That Repeats", "Chapter 2: The Pendulum and the Escapement",
				"Chapter 3: The Crystal in Your Watch"), StorePages.rows(reader));

		StorePages.tap(reader, 0);
		StorePages.settle(phone);
		assertTrue(chapter(reader).contains("Every clock, from a cathedral tower"));
		// On the first chapter only the next button shows.
		assertEquals(View.GONE, reader.findViewById(R.id.bookread_btn_prevpage).getVisibility());
		assertEquals(View.VISIBLE, reader.findViewById(R.id.bookread_btn_nextpage).getVisibility());
		reader.findViewById(R.id.bookread_btn_nextpage).performClick();
		StorePages.settle(phone);
		assertTrue(chapter(reader).contains("A pendulum is only a weight"));
		reader.findViewById(R.id.bookread_btn_nextpage).performClick();
		StorePages.settle(phone);
		// Two nexts from chapter 1 reach chapter 3.
		assertTrue(chapter(reader).contains("A pendulum needs a steady floor"));
		assertEquals(View.GONE, reader.findViewById(R.id.bookread_btn_nextpage).getVisibility()); // the last chapter
		reader.findViewById(R.id.bookread_btn_prevpage).performClick();
		StorePages.settle(phone);
		// Previous from chapter 3 returns to chapter 2.
		assertTrue(chapter(reader).contains("A pendulum is only a weight"));

		reader.onBackPressed(); // from a chapter Back goes to the catalogue
		StorePages.settle(phone);
		assertEquals(3, StorePages.rows(reader).size());
		// the chapters previous and next walk are the catalogue's three, not those of both loads
		assertEquals(3, ((List<?>) ReflectionHelpers.getField(((BookReadWebPage) reader).getCatalogPage(), "pageItems")).size());
		phone.shutdown();
	}

	/**
	 * Reads the chapter body the reader shows in text4.
	 */
	static String chapter(Activity reader) {
		return ((TextView) reader.findViewById(R.id.text4)).getText().toString();
	}
}
