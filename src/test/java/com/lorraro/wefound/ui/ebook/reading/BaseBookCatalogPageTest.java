/*
 * Checks the reader's catalogue. ReaderDriver's addBook and open add a book and open
 * BaseBookReadPage. The catalogue helper taps the reader, presses the catalogue button, starts the
 * navigator for a result and builds its catalogue tab. Picking row 3 starts the reader, and once
 * the navigator's result is delivered the reader's current page reads 4. A .txt book opened on the
 * same page shows the no-catalogue hint instead of chapters.
 */
package com.lorraro.wefound.ui.ebook.reading;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.ebook.entity.BookInfo2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import start.Phone;

import static com.lorraro.wefound.ui.ebook.reading.ReaderDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

/** J15: the catalogue lists the chapters the book gives and jumps to the chosen one; a .txt gives none. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class BaseBookCatalogPageTest {
	/**
	 * Holds the intent of the last navigator request, so the test can deliver that request's
	 * result back to the reader page.
	 */
	static Intent navIntent;

	/** Opens the navigator from the reader's command bar and its catalogue tab. */
	static Activity catalogue(Phone phone, BaseBookReadPage page) throws Exception {
		// The tap comes first; the catalogue button is pressed only after it.
		tap(phone, page, 160, 235);
		page.catalogButton.performClick();
		phone.settle(300);
		navIntent = shadowOf(page).getNextStartedActivityForResult().intent;
		BaseBookNavPage nav = Robolectric.buildActivity(BaseBookNavPage.class, navIntent).setup().get();
		TabHost tabs = nav.getTabHost();
		// The navigator has to open on its catalogue tab for the catalogue page below to be the
		// one shown.
		assertEquals(nav.getString(R.string.info_catalog), tabs.getCurrentTabTag());
		Intent tab = shadowOf(shadowOf(tabs).getSpecByTag(tabs.getCurrentTabTag())).getContentAsIntent();
		Activity catalogue = Robolectric.buildActivity(BaseBookCatalogPage.class, tab).setup().get();
		phone.settle(300);
		return catalogue;
	}

	@Test
	public void listsChaptersAndJumpsToTheChosenOne() throws Exception {
		Phone phone = Phone.boot();
		BookInfo2 book = addBook(phone, "目录.xeb", chapters(6));
		Intent readIntent = new Intent(phone.app, BaseBookReadPage.class).putExtra("activityid", "page_bookread")
				.putExtra("id", book.bookId);
		BaseBookReadPage page = open(phone, readIntent);
		Activity catalogue = catalogue(phone, page);
		assertTrue(Phone.texts(catalogue.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("第1章", "第6章")));
		ListView list = (ListView) catalogue.findViewById(android.R.id.list);
		assertEquals(6, list.getAdapter().getCount());
		shadowOf(list).performItemClick(3);
		assertEquals(BaseBookReadPage.class.getName(), shadowOf(catalogue).getNextStartedActivity().getComponent().getClassName());
		// The result is cancelled with null data, yet the reader still lands on the chosen
		// chapter. So the jump does not come from the result's data.
		shadowOf(page).receiveResult(navIntent, Activity.RESULT_CANCELED, null);
		idle(phone);
		assertEquals(4, page.readingView.getCurrentPage());

		BookInfo2 txt = addBook(phone, "无目录.txt", chapters(2));
		// The same page is reused for the .txt book through onNewIntent, followed by onResume as
		// the framework would call it.
		page.onNewIntent(new Intent(readIntent).putExtra("id", txt.bookId));
		page.onResume();
		idle(phone);
		catalogue = catalogue(phone, page);
		// The hint string is shown in place of a chapter list.
		assertTrue(Phone.texts(catalogue.getWindow().getDecorView()).contains(page.getString(R.string.hint_no_catalogs)));
		phone.shutdown();
	}
}
