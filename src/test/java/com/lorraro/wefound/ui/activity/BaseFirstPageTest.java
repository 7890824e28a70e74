/*
 * Runs the start page, BaseFirstPage, through its first-launch paths on a booted Phone. It covers
 * the terms dialog and its "do not show again" preference, importing the reserved books, and
 * stopping when the storage card or the database is missing. It also covers text sizes on an hdpi
 * screen, and the cover flow, hot-picks panel and library and store actions. Each test boots a
 * Phone, launches the page through the launch helper and works its dialogs through press, dialog
 * and showing. Tests reset WeFoundEnvironment statics by hand and shut the Phone down at the end.
 */
package com.lorraro.wefound.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Gallery;
import android.widget.TextView;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.WeFoundEnvironment;
import com.lorraro.wefound.ebook.dal.BookDao;
import com.lorraro.wefound.ebook.entity.BookInfo2;
import com.lorraro.wefound.ebook.model.BookScanner;
import com.lorraro.wefound.ebook.widget.BookListAdapter;
import com.lorraro.widget.CoverFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import start.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class BaseFirstPageTest {
	/** A GB-encoded book in the given folder. */
	private static void book(String folder, String name, String text) throws Exception {
		// The text is written as GBK bytes to folder/name, and an existing file of that name is
		// overwritten; the result of mkdirs is not checked, so a folder that cannot be made shows
		// up as FileOutputStream throwing.
		File dir = new File(folder);
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			out.write(text.getBytes("GBK"));
		}
	}

	private static BaseFirstPage launch(Phone phone) throws Exception {
		// setup() takes the activity through create, start and resume; launch returns only after
		// phone.settle(5000), so callers assert on the page as it stands after that settle.
		BaseFirstPage page = Robolectric.buildActivity(BaseFirstPage.class).setup().get();
		phone.settle(5000);
		return page;
	}

	private static void press(AlertDialog dialog, int button) {
		// The main looper is idled after the click so that anything the click posted has run
		// before the caller asserts.
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null both when no alert dialog was ever made and when the latest one is no
		// longer showing, so a dismissed dialog is never taken for the one on screen.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The dialog on screen, which must show the given message. */
	private static AlertDialog showing(int messageId) {
		AlertDialog dialog = dialog();
		// The expected text is the string resource resolved through the application, so the check
		// follows the app's resources rather than a literal.
		assertEquals(RuntimeEnvironment.getApplication().getString(messageId), shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	/** J2: the launcher opens this page; a first start asks for the terms, then imports the reserved books into the empty library. */
	@Test
	public void firstStartAsksForTheTermsThenImportsTheReservedBooks() throws Exception {
		Phone phone = Phone.boot();
		// A MAIN/LAUNCHER intent restricted to the app's package must resolve to BaseFirstPage,
		// which ties the test to the manifest's entry point.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(phone.app.getPackageName());
		assertEquals(BaseFirstPage.class.getName(), phone.app.getPackageManager().resolveActivity(main, 0).activityInfo.name);
		// The book is placed in systemBooksDirPath before launch and the library starts empty, so
		// exactly one book at location "0" is expected after accepting.
		book(WeFoundEnvironment.systemBooksDirPath, "雪夜.txt", "雪夜的故事。\n第二行。\n");
		BaseFirstPage page = launch(phone);
		showing(R.string.common_string_alert_eula_prompt);

		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		// The 10000 ms settle, twice launch's 5000 ms, leaves room for the import that accepting
		// the terms starts.
		phone.settle(10000);
		assertEquals(1, new BookDao(page).listBooksByLocation("0").size());
		assertEquals(1, ((CoverFlow) page.findViewById(R.id.coverflow)).getCount());
		// The title shown is the file name 雪夜.txt without its extension.
		assertEquals("雪夜", ((TextView) page.findViewById(R.id.book_title)).getText().toString());
		phone.shutdown();
	}

	/** The terms prompt: cancel closes the app; its "do not show again" box is kept for the next start. */
	@Test
	public void termsPromptKeepsItsBoxForTheNextStartAndCancelCloses() throws Exception {
		Phone phone = Phone.boot();
		BaseFirstPage page = launch(phone);
		// Cancel on the first prompt must finish the page and leave isEulaAccepted false.
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(page.isFinishing());
		assertFalse(WeFoundEnvironment.isEulaAccepted);

		// Accepted with the box clear: the next start (a new process) asks again.
		page = launch(phone);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(page.isFinishing());
		// isEulaAccepted is a static that outlives the page within one test, so it is cleared by
		// hand before each relaunch.
		WeFoundEnvironment.isEulaAccepted = false;
		page = launch(phone);
		AlertDialog terms = showing(R.string.common_string_alert_eula_prompt);

		// Accepted with the box ticked: the next start goes on without asking.
		terms.findViewById(R.id.startupprompt_check).performClick();
		press(terms, DialogInterface.BUTTON_POSITIVE);
		// The read defaults to true, so the assertion passes only if ticking startupprompt_check
		// really stored false under "eula_prompt".
		assertFalse(PreferenceManager.getDefaultSharedPreferences(page).getBoolean("eula_prompt", true));
		WeFoundEnvironment.isEulaAccepted = false;
		launch(phone);
		// assertSame shows that the third launch made no new alert dialog: the latest is still the
		// earlier terms dialog, yet the flag was set.
		assertSame(terms, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(WeFoundEnvironment.isEulaAccepted);
		phone.shutdown();
	}

	/** No storage card: dialog 101, whose button exits; a database that cannot open: dialog 103. */
	@Test
	public void startStopsWithoutStorageOrDatabase() throws Exception {
		Phone phone = Phone.boot();
		// blocker is an ordinary file, so a directory path beneath it can never be created.
		File blocker = new File(phone.root, "blocker");
		blocker.createNewFile();
		String ebookDir = WeFoundEnvironment.ebookDirPath;
		// the card is gone and the books folder cannot be made
		WeFoundEnvironment.ebookDirPath = blocker + "/ebook/";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		BaseFirstPage page = launch(phone);
		showing(R.string.dialog_alert_msg_sdcard_not_available);
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(page.isFinishing());

		// The books folder and storage state are restored so that only the database fails in the
		// second half.
		WeFoundEnvironment.ebookDirPath = ebookDir;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File db = phone.app.getDatabasePath("wefound.db");
		db.delete();
		// A directory now sits where wefound.db was, so opening the database fails.
		db.mkdirs();
		// as initialize finds it when the process starts
		WeFoundEnvironment.refreshDatabaseReady();
		page = launch(phone);
		showing(R.string.dialog_alert_msg_app_exit);
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(page.isFinishing());
		// Stopping at the database dialog leaves isEulaAccepted false.
		assertFalse(WeFoundEnvironment.isEulaAccepted);
		phone.shutdown();
	}

	/** On a dense screen the title and author under the covers keep the pixel sizes the resources give. */
	@Test
	@Config(qualifiers = "hdpi")
	public void bookInfoTextKeepsItsSizeOnADenseScreen() throws Exception {
		Phone phone = Phone.boot();
		// Storing eula_prompt as false lets launch skip the terms dialog, as the ticked box does
		// in the test above.
		PreferenceManager.getDefaultSharedPreferences(phone.app).edit().putBoolean("eula_prompt", false).commit();
		BaseFirstPage page = launch(phone);
		Resources res = page.getResources();
		// getTextSize returns a float in pixels; a delta of 0 demands an exact match with the
		// integer pixel size the hdpi resources give.
		assertEquals(res.getDimensionPixelSize(R.dimen.bookinfo_title_portrait_text_size),
				((TextView) page.findViewById(R.id.book_title)).getTextSize(), 0);
		assertEquals(res.getDimensionPixelSize(R.dimen.bookinfo_author_portrait_text_size),
				((TextView) page.findViewById(R.id.book_author)).getTextSize(), 0);
		phone.shutdown();
	}

	/** J3: covers of the recent books with the selected one's title and author, hot picks, library and store. */
	@Test
	public void startPageShowsRecentBooksHotPicksAndOpensLibraryAndStore() throws Exception {
		Phone phone = Phone.boot();
		// Both books go into ebookDirPath and BookScanner imports them before launch, so the cover
		// flow finds them without the terms step.
		book(WeFoundEnvironment.ebookDirPath, "雪夜.txt", "雪夜的故事。\n");
		book(WeFoundEnvironment.ebookDirPath, "春天.txt", "春天来了。\n");
		new BookScanner().scanAndImport(phone.app);
		PreferenceManager.getDefaultSharedPreferences(phone.app).edit().putBoolean("eula_prompt", false).commit();
		BaseFirstPage page = launch(phone);

		CoverFlow covers = (CoverFlow) page.findViewById(R.id.coverflow);
		assertEquals(2, covers.getCount());
		HashSet<String> titles = new HashSet<String>();
		// Each cover is selected and given 500 ms before the labels are read; neither book has an
		// author, so author_unknown is expected both times.
		for (int i = 0; i < 2; i++) {
			covers.setSelection(i);
			phone.settle(500);
			// For one position getItemAt gives the book record, while getItem gives the cover
			// bitmap.
			BookInfo2 book = (BookInfo2) ((BookListAdapter) covers.getAdapter()).getItemAt(i);
			titles.add(((TextView) page.findViewById(R.id.book_title)).getText().toString());
			assertEquals(book.getDisplayTitle(), ((TextView) page.findViewById(R.id.book_title)).getText().toString());
			assertEquals(page.getString(R.string.author_unknown), ((TextView) page.findViewById(R.id.book_author)).getText().toString());
			// the book's own cover (its thumbnail), not the gray placeholder
			assertTrue(new File(book.cover).isFile());
			assertNotEquals(375, ((Bitmap) covers.getAdapter().getItem(i)).getWidth());
		}
		// A set checks that both titles were shown without assuming the cover order.
		assertEquals(new HashSet<String>(Arrays.asList("雪夜", "春天")), titles);

		Gallery hot = (Gallery) page.findViewById(R.id.rmdgallery);
		// The hot-picks gallery holds nothing until the panel handle is clicked, after which it
		// holds six entries.
		assertEquals(0, hot.getCount());
		page.findViewById(R.id.panelHandle).performClick();
		phone.settle(5000);
		assertEquals(6, hot.getCount());
		assertTrue(Phone.texts(page.findViewById(R.id.rmdpanel)).contains("西湖小记"));

		page.findViewById(R.id.action_leftview).performClick();
		// Each started intent is read right after its click, so library belongs to the left action
		// and store to the right.
		Intent library = shadowOf(page).getNextStartedActivity();
		page.findViewById(R.id.action_rightview).performClick();
		Intent store = shadowOf(page).getNextStartedActivity();
		// Both actions open BaseHomePage, and only the "id" extra, a tab name taken from
		// resources, tells them apart.
		assertEquals(BaseHomePage.class.getName(), library.getComponent().getClassName());
		assertEquals(page.getString(R.string.book_lib), library.getStringExtra("id"));
		assertEquals(BaseHomePage.class.getName(), store.getComponent().getClassName());
		assertEquals(page.getString(R.string.book_store), store.getStringExtra("id"));
		phone.shutdown();
	}
}
