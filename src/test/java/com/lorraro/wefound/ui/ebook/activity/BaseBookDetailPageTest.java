/*
 * Covers the book detail page in two ways. First, a book imported into the library is opened from
 * its cover, and the detail page built from that intent must show the title and unknown author and
 * offer read and share buttons. Those buttons' intents carry the book's id and name. Second, a
 * detail page built with no intent is fed feed pages made by the page helper through
 * ItemListAdapter, GalleryAdapter and its own itemsController, and a 10001 button is selected
 * without a book. The button helper finds a toolbar button by its text.
 */
package com.lorraro.wefound.ui.ebook.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lorraro.cnappwefound.R;
import com.lorraro.util.HashUtil;
import com.lorraro.wefound.api.XmlFeedParser;
import com.lorraro.wefound.ebook.model.BookScanner;
import com.lorraro.wefound.model.BookContent;
import com.lorraro.wefound.model.Section;
import com.lorraro.wefound.widget.GalleryAdapter;
import com.lorraro.wefound.widget.ItemListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import start.Phone;

import static com.lorraro.wefound.ui.ebook.activity.LibraryTab.book;
import static com.lorraro.wefound.ui.ebook.activity.LibraryTab.next;
import static com.lorraro.wefound.ui.ebook.activity.LibraryTab.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
		// Pausing and resuming the tab lets it pick up the book imported after it opened.
		tab.pause().resume();
		until(() -> lib.itemsController.countItems() == 1);
		ListView list = (ListView) lib.findViewById(android.R.id.list);
		shadowOf(list).populateItems();
		// The click goes to the row's item_image, the cover; a plain row click in the library
		// opens the reader instead.
		list.getChildAt(0).findViewById(R.id.item_image).performClick();
		Intent open = next(lib);
		// The id extra must be the hash of the book's absolute path.
		String id = HashUtil.hash(lake.getAbsolutePath());
		assertEquals(id, open.getStringExtra("id"));

		BaseBookDetailPage detail = Robolectric.buildActivity(BaseBookDetailPage.class, open).setup().get();
		// Waiting for the 阅读 text shows that the detail content has been drawn before the texts
		// are collected.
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
		// The share click starts an intent that wraps the ACTION_SEND intent in its EXTRA_INTENT
		// extra.
		Intent share = next(detail).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text is book_share_info formatted with the title.
		assertEquals(detail.getString(R.string.book_share_info, "西湖"), share.getStringExtra(Intent.EXTRA_TEXT));
		phone.shutdown();
	}

	/** Rows and cards of a feed item with one reference or none, a detail block of type 0x0A, and its 阅读 button without a book. */
	@Test
	public void feedItemsWithFewReferencesAndAButtonWithoutABook() throws Exception {
		Phone phone = Phone.boot();
		// Built with no intent, so no book id reaches this page.
		BaseBookDetailPage detail = Robolectric.buildActivity(BaseBookDetailPage.class).setup().get();
		ItemListAdapter rows = new ItemListAdapter(detail);
		rows.loadData(page(8)); // one reference, no title
		assertEquals("陈明", ((TextView) rows.getView(1, null, null).findViewById(android.R.id.text1)).getText().toString());
		GalleryAdapter cards = new GalleryAdapter(detail);
		cards.loadData(page(8)); // a cover, no reference
		assertEquals("", ((TextView) cards.getView(0, null, null).findViewById(R.id.gallery_item_subtitle)).getText().toString());

		detail.itemsController.loadData(page(10)); // drawn into the page's own widgets, like 0x06
		detail.itemsController.redraw();
		assertEquals("星空札记", ((TextView) detail.findViewById(android.R.id.text1)).getText().toString());

		Section read = (Section) page(8).getHighlights().get(0); // level 10001, no book pushed
		detail.getBookModel().onItemSelected(read);
		// next gives null, so selecting the read button with no book starts no activity.
		assertNull(next(detail));
		phone.shutdown();
	}

	/**
	 * Builds one feed page of the given block type from UTF-8 bytes: item b with a title and an
	 * image, item a with only a text value, and a shown button of type 10001 named 阅读.
	 */
	private static BookContent page(int type) throws Exception {
		return new XmlFeedParser(new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><page result=\"0\">"
				+ "<block type=\"" + type + "\"><item id=\"b\" title=\"星空札记\"><img src=\"c\"/></item><item id=\"a\"><text value=\"陈明\"/></item></block>"
				+ "<button show=\"1\" type=\"10001\" name=\"阅读\"/></page>").getBytes(StandardCharsets.UTF_8))).parsePage();
	}

	/**
	 * Depth-first search in child order that returns the first Button whose text equals text; a
	 * null view fails both instanceof tests and gives null, as does a tree with no match.
	 */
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
