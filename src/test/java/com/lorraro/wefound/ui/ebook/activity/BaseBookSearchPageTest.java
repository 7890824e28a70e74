/*
 * Checks the local library search. Books written as .txt files are imported by BookScanner. The
 * search dialog's chosen row then sets the intent's id extra ("title" or "creator"), and the
 * search page looks the typed text up in that range. LibraryTab supplies the steps: open reaches
 * the library page, chooseItem picks a dialog row, next takes the started intent, and until pumps
 * the main looper while results load in the background. Setting the edit's text alone brings
 * results, with no button press, and the same edit rejects over-long and blank input.
 */
package com.lorraro.wefound.ui.ebook.activity;

import android.content.Intent;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.ebook.model.BookScanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;

import start.Phone;

import static com.lorraro.wefound.ui.ebook.activity.LibraryTab.book;
import static com.lorraro.wefound.ui.ebook.activity.LibraryTab.chooseItem;
import static com.lorraro.wefound.ui.ebook.activity.LibraryTab.next;
import static com.lorraro.wefound.ui.ebook.activity.LibraryTab.titles;
import static com.lorraro.wefound.ui.ebook.activity.LibraryTab.until;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

/** J8: the search range chosen in dialog 201 is the column the typed text is looked up in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class BaseBookSearchPageTest {
	@Test
	public void searchesTheChosenColumnForTheTypedText() throws Exception {
		Phone phone = Phone.boot();
		BaseBookLibPage lib = LibraryTab.open().get();
		book("春天.txt", "春天来了。", "GB2312");
		book("北方的春天.txt", "北方的冬天很冷。", "GB2312");
		book("西湖.txt", "西湖的水。", "GB2312");
		// The scan runs after all three files are written, so every book is in the library before
		// any search.
		new BookScanner().scanAndImport(phone.app);

		shadowOf(lib).clickMenuItem(R.id.menuitem_search);
		chooseItem(0);
		Intent byTitle = next(lib);
		assertEquals("title", byTitle.getStringExtra("id"));
		BaseBookSearchPage search = Robolectric.buildActivity(BaseBookSearchPage.class, byTitle).setup().get();
		search.searchEdit.setText("春天");
		until(() -> search.itemsController.countItems() == 2);
		// Only the two titles containing the text match. Sets are compared, so list order is not
		// checked.
		assertEquals(new HashSet<String>(asList("春天", "北方的春天")), new HashSet<String>(titles(search.itemsController)));

		// Over 20 characters: the text goes back to the last one and a toast says so.
		search.searchEdit.setText("西湖西湖西湖西湖西湖西湖西湖西湖西湖西湖西");
		assertEquals("春天", search.searchEdit.getText().toString());
		assertEquals(search.getString(R.string.hint_max_edit_length, 20), ShadowToast.getTextOfLatestToast());
		// Blank text searches nothing.
		search.searchEdit.setText("  ");
		assertEquals(search.getString(R.string.search_nocontent), ShadowToast.getTextOfLatestToast());

		shadowOf(lib).clickMenuItem(R.id.menuitem_search);
		chooseItem(1);
		Intent byAuthor = next(lib);
		assertEquals("creator", byAuthor.getStringExtra("id"));
		BaseBookSearchPage authors = Robolectric.buildActivity(BaseBookSearchPage.class, byAuthor).setup().get();
		authors.searchEdit.setText(lib.getString(R.string.author_unknown));
		// None of the three books carries an author, so all of them are listed under the
		// unknown-author string.
		until(() -> authors.itemsController.countItems() == 3);
		assertEquals(3, authors.itemsController.countItems());
		authors.searchEdit.setText("春天");
		// This uses a fixed 5-second settle instead of until, because the expected count of 0 is
		// also what the list shows before any result arrives.
		phone.settle(5000);
		assertEquals(0, authors.itemsController.countItems());
		phone.shutdown();
	}
}
