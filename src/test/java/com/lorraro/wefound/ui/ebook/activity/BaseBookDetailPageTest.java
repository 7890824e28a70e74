package com.lorraro.wefound.ui.ebook.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.lorraro.cnappwefound.R;
import com.lorraro.util.HashUtil;
import com.lorraro.wefound.ebook.model.BookScanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.util.List;

import start.Phone;

import static com.lorraro.wefound.ui.ebook.activity.LibraryTab.book;
import static com.lorraro.wefound.ui.ebook.activity.LibraryTab.next;
import static com.lorraro.wefound.ui.ebook.activity.LibraryTab.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

/** J11: a tap on a book's cover opens its detail page, whose buttons read or share it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class BaseBookDetailPageTest {
	@Test
	public void showsTheSummaryAndReadsOrSharesTheBook() throws Exception {
		Phone phone = Phone.boot();
		ActivityController<BaseBookLibPage> tab = LibraryTab.open();
		BaseBookLibPage lib = tab.get();
		File lake = book("西湖.txt", "西湖的水很清。", "GB2312");
		new BookScanner().scanAndImport(phone.app);
		tab.pause().resume();
		until(() -> lib.itemsController.countItems() == 1);
		ListView list = (ListView) lib.findViewById(android.R.id.list);
		shadowOf(list).populateItems();
		list.getChildAt(0).findViewById(R.id.item_image).performClick();
		Intent open = next(lib);
		String id = HashUtil.hash(lake.getAbsolutePath());
		assertEquals(id, open.getStringExtra("id"));

		BaseBookDetailPage detail = Robolectric.buildActivity(BaseBookDetailPage.class, open).setup().get();
		until(() -> Phone.texts(detail.getWindow().getDecorView()).contains("阅读"));
		List<String> texts = Phone.texts(detail.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("西湖"));
		assertTrue(texts.toString(), texts.toString().contains(detail.getString(R.string.author_unknown)));

		button(detail.findViewById(R.id.item_toolbar), "阅读").performClick();
		Intent read = next(detail);
		assertEquals("com.lorraro.wefound.ui.ebook.reading.BaseBookReadPage", read.getComponent().getClassName());
		assertEquals(id, read.getStringExtra("id"));
		assertEquals("西湖", read.getStringExtra("name"));

		button(detail.findViewById(R.id.item_toolbar), "分享").performClick();
		Intent share = next(detail).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(detail.getString(R.string.book_share_info, "西湖"), share.getStringExtra(Intent.EXTRA_TEXT));
		phone.shutdown();
	}

	private static Button button(View view, String text) {
		if (view instanceof Button && ((Button) view).getText().toString().equals(text))
			return (Button) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button b = button(((ViewGroup) view).getChildAt(i), text);
				if (b != null)
					return b;
			}
		return null;
	}
}
