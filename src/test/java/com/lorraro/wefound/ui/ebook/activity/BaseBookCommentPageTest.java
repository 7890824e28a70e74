/*
 * Drives the comment flow from a store book's detail page through the StorePages helpers. The
 * menu's write item opens an editor whose character counter and length limit are checked before
 * posting, and the posted text must reach the test server's comment list. Then 24 more comments
 * are posted through BookApi. The view item opens a paged list whose next page fails while the
 * host is unreachable, and a refresh then fills the list to all 25 comments.
 */
package com.lorraro.wefound.ui.ebook.activity;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.WeFoundEnvironment;
import com.lorraro.wefound.ebook.dal.BookApi;
import com.lorraro.wefound.model.BookInfo2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import start.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

/** J20: the detail page's menu opens the comment editor (counter, rollback, post) and the paged comment list. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class BaseBookCommentPageTest {
	@Test
	public void writeOneThenPageThroughComments() throws Exception {
		Phone phone = Phone.boot();
		Activity detail = StorePages.clocksDetail(phone);

		shadowOf(detail).clickMenuItem(3); // Write a comment
		// follow builds the activity the detail page has just started, so it must come directly
		// after the menu click.
		Activity editor = StorePages.follow(phone, detail);
		EditText edit = (EditText) editor.findViewById(R.id.note_content);
		TextView counter = (TextView) editor.findViewById(R.id.comment_length_indicator);
		assertEquals("还可输入75个字", counter.getText().toString());
		edit.setText(new String(new char[76]).replace('\0', '长')); // one past the limit: rolled back
		assertEquals("", edit.getText().toString());
		edit.setText("走时很准的 一本书"); // posted as typed, the blank inside kept
		// The text is 9 characters (five, a space, three), so the counter drops from 75 to 75 - 9
		// = 66.
		assertEquals("还可输入66个字", counter.getText().toString());
		editor.findViewById(R.id.cmd_bar_btn_1).performClick();
		StorePages.settle(phone);
		assertEquals(Arrays.asList("走时很准的 一本书"), phone.server.comments("clocks"));
		assertEquals("评论已成功发布", ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());

		for (int i = 1; i <= 24; i++) // others' comments, newer than ours
			new BookApi(detail).postComment("clocks", "评论" + i);
		shadowOf(detail).clickMenuItem(2); // View comments
		Activity comments = StorePages.follow(phone, detail);
		final ListView list = (ListView) comments.findViewById(android.R.id.list);
		final ListAdapter rows = list.getAdapter();
		assertEquals("评论24", ((BookInfo2) rows.getItem(0)).getDescription()); // newest first
		assertEquals(21, rows.getCount()); // a page of 20 and the "loading" footer
		String host = WeFoundEnvironment.mobileHost;
		WeFoundEnvironment.mobileHost = "127.0.0.1:1"; // the next page cannot be had: the footer offers a manual load
		list.setSelection(20); // scrolling to the footer asks for the next page
		shadowOf(list).populateItems();
		StorePages.settle(phone);
		assertEquals("加载更多", ((TextView) rows.getView(20, null, list).findViewById(android.R.id.text1)).getText().toString());
		// The host is restored before the refresh so that the later page requests reach the
		// server.
		WeFoundEnvironment.mobileHost = host;
		shadowOf(comments).clickMenuItem(1); // 刷新: the list anew, whose footer in view asks for the next page by itself
		// The condition waits for all 25 comments, 24 others plus ours; ours is the oldest, so it
		// sits at index 24.
		StorePages.settle(phone, () -> rows.getCount() == 25);
		assertEquals(25, rows.getCount());
		assertEquals("走时很准的 一本书", ((BookInfo2) rows.getItem(24)).getDescription());
		phone.shutdown();
	}
}
