/*
 * Checks the online search page reached from the store's search key. Row 1 of the range dialog
 * opens BaseBookSearchWebPage, which sends the typed text to the server when the search button is
 * pressed. A blank entry must stop before any request is sent. This shows as an unchanged count of
 * shown dialogs, since a sent search raises a loading dialog. Text that grows past 20 characters
 * is rolled back to the previous text before the search goes out.
 */
package com.lorraro.wefound.ui.ebook.activity;

import android.app.Activity;
import android.widget.EditText;

import com.lorraro.cnappwefound.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import start.Phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

/** J19: the store's search key, the range dialog, then an online search by author; an empty search sends nothing. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class BaseBookSearchWebPageTest {
	@Test
	public void searchByAuthor() throws Exception {
		Phone phone = Phone.boot();
		BaseBookStorePage store = StorePages.open(phone);
		store.onSearchRequested();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Author
		Activity page = StorePages.follow(phone, store);
		assertEquals(BaseBookSearchWebPage.class, page.getClass());
		EditText edit = (EditText) page.findViewById(R.id.search_edit);

		// The count is taken before the blank search, so any loading dialog it raised would show
		// up as one more.
		int dialogs = ShadowDialog.getShownDialogs().size();
		edit.setText("  ");
		page.findViewById(R.id.btn_search).performClick();
		phone.settle(200);
		assertEquals(page.getString(R.string.search_nocontent), ShadowToast.getTextOfLatestToast());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // no "正在加载…": nothing sent
		assertEquals(Collections.emptyList(), StorePages.rows(page));

		edit.setText("reed");
		edit.append("0123456789abcdefghij"); // past 20 characters: rolled back
		assertEquals("reed", edit.getText().toString());
		page.findViewById(R.id.btn_search).performClick();
		StorePages.settle(phone);
		// One book on the server matches the author text, so exactly one row comes back.
		assertEquals(Arrays.asList("How Clocks Keep Time"), StorePages.rows(page)); // Anna Reed's book
		phone.shutdown();
	}
}
