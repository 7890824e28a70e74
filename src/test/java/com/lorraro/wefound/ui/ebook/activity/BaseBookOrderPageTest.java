/*
 * Drives the store to the book order page the way a user does: search by title, open a priced
 * result, then submit order codes and read back the toasts. StorePages carries each step. Its
 * follow builds the activity the current page started, and its settle waits until the loading
 * dialog is gone. The fake server on Phone records the last order query and holds the orders a
 * code can match. So the second submission succeeds only because addOrder registers that code
 * before it is sent.
 */
package com.lorraro.wefound.ui.ebook.activity;

import android.app.Activity;
import android.widget.EditText;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.widget.NavigationHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import start.Phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

/** J22: a priced book found by search opens the order page, which sends the typed code and shows the answer. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class BaseBookOrderPageTest {
	@Test
	public void sendsCodeAndShowsAnswer() throws Exception {
		Phone phone = Phone.boot();
		BaseBookStorePage store = StorePages.open(phone);
		store.onSearchRequested();
		// Item 0 of the search range dialog picks the title range; follow then builds the search
		// page that choice starts.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Title
		Activity search = StorePages.follow(phone, store);
		((EditText) search.findViewById(R.id.search_edit)).setText("星空");
		search.findViewById(R.id.btn_search).performClick();
		StorePages.settle(phone);
		StorePages.tap(search, 0); // 星空札记, priced: its link opens the order page
		Activity order = StorePages.follow(phone, search);
		assertEquals(BaseBookOrderPage.class, order.getClass());
		// the page's load ends in its history though the order page has no presenter (nor has the comment editor)
		NavigationHistory history = ReflectionHelpers.getField(((BaseBookOrderPage) order).pageController, "history");
		// One entry in the controller's history shows that the page's first load was recorded,
		// even with no presenter behind the page.
		assertEquals(1, history.size());

		((EditText) order.findViewById(R.id.book_order_edit)).setText("0000");
		order.findViewById(R.id.cmd_bar_btn_1).performClick();
		StorePages.settle(phone);
		// The typed code reaches the server as the msg parameter. No order has been added for it,
		// so the answer is the invalid-code toast.
		assertEquals("0000", phone.server.lastOrderQuery().get("msg"));
		assertEquals("订购码无效，尚未订购。", ShadowToast.getTextOfLatestToast());

		// The order is added for this book before the next send, which is what makes the same flow
		// end in the success toast.
		phone.server.addOrder("star-notes", "1234");
		((EditText) order.findViewById(R.id.book_order_edit)).setText("1234");
		order.findViewById(R.id.cmd_bar_btn_1).performClick();
		StorePages.settle(phone);
		assertEquals("订购成功。", ShadowToast.getTextOfLatestToast());
		phone.shutdown();
	}
}
