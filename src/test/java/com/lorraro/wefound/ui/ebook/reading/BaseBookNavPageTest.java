/*
 * Drives one reading session through Robolectric. Each page the reader would start is built by
 * hand from the intent it queued, and results travel back only through receiveResult, so each step
 * sees what the step before it saved. Marks, highlights and notes are checked in three places that
 * must agree: the screens' texts, the book database read through BookDao, and the engine's own
 * lists in NativeXeb. The static helpers wrap the gestures and the pages that each step opens. The
 * default locale is changed inside the test and put back after it.
 */
package com.lorraro.wefound.ui.ebook.reading;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.ebook.dal.BookDao;
import com.lorraro.wefound.ebook.entity.BookInfo2;
import com.lorraro.xebkit.NativeXeb;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import start.Phone;

import static com.lorraro.wefound.ui.ebook.reading.ReaderDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

/**
 * J14: in a .xeb book a page bookmarked, a selection highlighted and another annotated (the note
 * rolled back past its length, then edited), all listed in the navigator's tabs, one gone to, and
 * deleted one by one or all in the delete pages, on a phone whose locale writes a decimal comma.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class BaseBookNavPageTest {
	/** Long press at (x1, y), drag to x2 and let go: the selection popup opens. */
	static void select(BaseBookReadPage page, float x1, float x2, float y) {
		touch(page.readingView, MotionEvent.ACTION_DOWN, x1, y);
		// Holding the pointer down for a second of main-looper time lets the long-press timeout
		// fire before the move, so the gesture becomes a selection and not a page turn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(page.readingView, MotionEvent.ACTION_MOVE, x2, y);
		touch(page.readingView, MotionEvent.ACTION_UP, x2, y);
	}

	static View popupButton(int id) {
		// The selection popup is a PopupWindow, not a dialog, so its buttons are reached through
		// the latest popup that the application shadow recorded.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	static BaseBookReadNotePage notePage(BaseBookReadPage page) {
		// The intent is only peeked, so it stays queued and the caller can take it later with
		// getNextStartedActivityForResult to deliver the note page's result.
		Intent intent = shadowOf(page).peekNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(BaseBookReadNotePage.class, intent).setup().get();
	}

	static <T extends Activity> T tab(Phone phone, BaseBookNavPage nav, int titleId, Class<T> cls) throws Exception {
		TabHost tabs = nav.getTabHost();
		// Each tab is looked up by its tag, which is the tab's title string. Its content intent is
		// built into a separate activity so the test can read that tab's rows.
		Intent intent = shadowOf(shadowOf(tabs).getSpecByTag(nav.getString(titleId))).getContentAsIntent();
		T page = Robolectric.buildActivity(cls, intent).setup().get();
		phone.settle(300);
		return page;
	}

	/** From a list tab, its delete page with the first row (or all) checked and the deletion confirmed. */
	static void delete(Phone phone, Activity list, Class<? extends ReadMarkDeletePage> cls, boolean all) throws Exception {
		// The delete page opens from the list page's options menu and is built from the intent
		// that this click queued.
		shadowOf(list).clickMenuItem(R.id.menuitem_bookreadmark);
		Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
		ReadMarkDeletePage page = Robolectric.buildActivity(cls, intent).setup().get();
		phone.settle(300);
		// Select-all in the menu checks every row; otherwise a click on row 0 checks only the
		// first.
		if (all)
			shadowOf(page).clickMenuItem(R.id.menuitem_select_all);
		else
			shadowOf((ListView) page.findViewById(android.R.id.list)).performItemClick(0);
		// The first command-bar button asks for confirmation, and the alert's positive button
		// performs the deletion. The long settle lets the deletion finish before the caller reads
		// the database and the engine.
		page.findViewById(R.id.cmd_bar_btn_1).performClick();
		phone.settle(100);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.settle(1000);
	}

	static List<String> texts(Activity activity) {
		return Phone.texts(activity.getWindow().getDecorView());
	}

	/**
	 * This is captured when JUnit creates the test instance, before the test body changes the
	 * default, so restoreLocale can put back the JVM-wide locale that later tests would otherwise
	 * inherit.
	 */
	final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	@Test
	public void marksHighlightsAndNotesAreMadeListedGoneToAndDeleted() throws Exception {
		Phone phone = Phone.boot();
		// Under this locale a locale-aware format writes 16,67. The tab assertions below expect
		// 16.67% and 33.33%, so they pass only if the percentages are written with a dot whatever
		// the locale.
		Locale.setDefault(Locale.GERMANY); // a phone that writes 0,5 for 0.5
		// Six one-page chapters make page n chapter n, so an entry on page p shows as p of 6: page
		// 1 is 16.67% and page 2 is 33.33%.
		BookInfo2 book = addBook(phone, "札记.xeb", chapters(6));
		Intent readIntent = new Intent(phone.app, BaseBookReadPage.class).putExtra("activityid", "page_bookread")
				.putExtra("id", book.bookId);
		BaseBookReadPage page = open(phone, readIntent);
		BookDao dao = new BookDao(phone.app);

		// With the controls shown, the mark button marks page 1, the page the book opened on.
		tap(phone, page, 160, 235); // controls
		page.markButton.performClick();
		animate(phone, page);
		assertTrue(page.readingView.isCurrentMarked());

		// A tap at x 300 turns forward to page 2. Whatever the mark button does there, the
		// database must still hold only page 1's mark.
		tap(phone, page, 300, 200);
		page.markButton.performClick(); // marked and unmarked again
		animate(phone, page);
		page.markButton.performClick();
		animate(phone, page);
		assertFalse(page.readingView.isCurrentMarked());
		// The second argument picks the kind of entry: this test reads 1 as page marks, 2 as
		// highlights and 3 as notes, as the deletions at the end confirm.
		assertEquals(1, dao.getReadMarks(book.bookId, 1, null).size());
		// Page 2's second row holds the first nine of chapter 2's 60 characters, each '一' plus (2
		// * 7 + j) % 50. x 60 to 150 spans j = 0 to 4, code points U+4E0E to U+4E12, the text the
		// highlights tab must show.
		select(page, 60, 150, 160); // five characters of the second row
		popupButton(R.id.reading_brighten_btn_add).performClick();
		popupButton(R.id.reading_brighten_btn_yellow).performClick();
		// The fourth row is the third row of the long line, j = 18 to 26. x 60 to 110 spans j = 18
		// to 20, and 14 + 18 = 32 gives U+4E20 to U+4E22, the excerpt the note page must show.
		select(page, 60, 110, 232); // three characters of the fourth row
		popupButton(R.id.reading_note_btn_add).performClick();
		BaseBookReadNotePage note = notePage(page);
		// The new-note page must show its heading, a title equal to the file name without .xeb,
		// the page and the selected excerpt.
		assertTrue(texts(note).containsAll(Arrays.asList("新批注", "札记", "第2页", "丠両丢")));
		char[] tooLong = new char[121];
		Arrays.fill(tooLong, '长');
		// A 121-character text is refused whole rather than cut, which leaves the field empty.
		note.contentEdit.setText(new String(tooLong));
		assertEquals("", note.contentEdit.getText().toString());
		note.contentEdit.setText("妙");
		// The same holds when an append would make 1 + 120 = 121 characters. The counter then
		// reports 120 - 1 = 119 characters left, so the limit is 120.
		note.contentEdit.append(new String(tooLong, 0, 120));
		assertEquals("妙", note.contentEdit.getText().toString());
		assertEquals("还可输入119个字", note.lengthIndicator.getText().toString());
		note.findViewById(R.id.cmd_bar_btn_1).performClick();
		// The note page and the reader were built separately, so the note page's result code and
		// data are handed to the reader by hand, matched to the request the reader started.
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent,
				shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
		idle(phone);

		// x 70 on the fourth row falls inside the note's three characters, so the tap opens the
		// note's dialog instead of turning the page.
		tap(phone, page, 70, 232); // on the note: its dialog, then Edit
		assertEquals(Arrays.asList("记事本", "丠両丢", "妙", "确定", "编辑", "删除"),
				Phone.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()));
		// The expected texts are the title, excerpt and content, then three buttons. The neutral
		// button is the one this test presses to reach the edit page, whose title is checked next.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		phone.settle(100);
		note = notePage(page);
		assertEquals("编辑批注", ((android.widget.TextView) note.findViewById(R.id.title_1_txt_1x1)).getText().toString());
		// This edit's result is never handed to the reader, yet the notes tab below must show 妙哉.
		// So the edited text has to be stored without passing through the reader's result.
		note.contentEdit.append("哉");
		note.findViewById(R.id.cmd_bar_btn_1).performClick();

		page.catalogButton.performClick();
		phone.settle(500);
		// The navigator is built from the intent that the catalogue button queued, and tab builds
		// each of its three list pages from it.
		Intent navIntent = shadowOf(page).getNextStartedActivityForResult().intent;
		BaseBookNavPage nav = Robolectric.buildActivity(BaseBookNavPage.class, navIntent).setup().get();
		Activity marks = tab(phone, nav, R.string.info_mark, BaseBookMarkPage.class);
		assertTrue(texts(marks).toString(), texts(marks).contains("16.67%"));
		Activity brights = tab(phone, nav, R.string.info_bright, BaseBookBrightPage.class);
		assertTrue(texts(brights).containsAll(Arrays.asList("33.33%", "与丏丐丑丒")));
		Activity notes = tab(phone, nav, R.string.info_note, BaseBookNotePage.class);
		assertTrue(texts(notes).containsAll(Arrays.asList("33.33%", "丠両丢", "妙哉")));
		// Clicking the first mark must start a reader, and only its class is checked.
		// RESULT_CANCELED with no data is then delivered to the original reader, which is expected
		// on page 1, the marked page.
		shadowOf((ListView) marks.findViewById(android.R.id.list)).performItemClick(0);
		assertEquals(BaseBookReadPage.class.getName(), shadowOf(marks).getNextStartedActivity().getComponent().getClassName());
		shadowOf(page).receiveResult(navIntent, Activity.RESULT_CANCELED, null);
		idle(phone);
		assertEquals(1, page.readingView.getCurrentPage());

		// Each deletion empties one kind of entry: the database then answers null rather than an
		// empty list, and the engine's own note and highlight lists must be empty too.
		delete(phone, notes, BaseBookNoteDeletePage.class, false);
		assertNull(dao.getReadMarks(book.bookId, 3, null));
		assertEquals(0, NativeXeb.XEBGetPostilData().length);
		delete(phone, brights, BaseBookBrightDeletePage.class, false);
		assertNull(dao.getReadMarks(book.bookId, 2, null));
		assertEquals(0, NativeXeb.XEBGetBrightenData().length);
		// The bookmarks are removed through select-all instead of a single row.
		delete(phone, marks, BaseBookMarkDeletePage.class, true);
		assertNull(dao.getReadMarks(book.bookId, 1, null));
		phone.shutdown();
	}
}
