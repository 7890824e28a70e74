/*
 * Changes each reading setting through the page that owns it and checks three effects: the stored
 * preference, the reading view's layout or paper colour, and whether the same layout, colour and
 * font come back after the reader is closed and reopened. Pages opened for a result are built from
 * the reader's queued intent, and their results are delivered by hand in returnTo. Page numbers
 * and the font are read back from the engine through NativeXeb and ShadowNativeXeb.
 */
package com.lorraro.wefound.ui.ebook.reading;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.ebook.entity.BookInfo2;
import com.lorraro.xebkit.NativeXeb;
import com.lorraro.xebkit.PageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import standin.ShadowNativeXeb;
import start.Phone;

import static com.lorraro.wefound.ui.ebook.reading.ReaderDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

/** J16: font size, theme, font file and the preference page change the reading view and are kept. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class BaseBookSettingPageTest {
	/** The page the engine has the start of chapter 3 (block 4) on. */
	static long chapter3Page() {
		// Block 4 is chapter 3's heading line, because chapters(6) gives each chapter two lines:
		// blocks 0 and 1 are chapter 1 and blocks 2 and 3 are chapter 2. The engine reports which
		// page that position falls on at the current size.
		PageInfo info = new PageInfo();
		NativeXeb.XEBGetCurrentPageInfo(4, 0, info);
		return info.cur_page;
	}

	static int paper(BaseBookReadPage page) {
		// The view is drawn into an offscreen bitmap, and one pixel is sampled as the page's paper
		// colour.
		Bitmap shot = Bitmap.createBitmap(page.readingView.getWidth(), page.readingView.getHeight(), Bitmap.Config.ARGB_8888);
		page.readingView.draw(new Canvas(shot));
		return shot.getPixel(100, 300);
	}

	/** Picks a menu item whose page answers for a result, and returns that page. */
	static <T extends Activity> T menuPage(BaseBookReadPage page, int itemId, Class<T> cls) {
		shadowOf(page).clickMenuItem(itemId);
		// The intent is only peeked, so returnTo can still take the same intent when it delivers
		// the result.
		return Robolectric.buildActivity(cls, shadowOf(page).peekNextStartedActivityForResult().intent).setup().get();
	}

	static void returnTo(Phone phone, BaseBookReadPage page, Activity from) throws Exception {
		// The result has to be matched to the reader's own request, so the queued intent is taken
		// here. idle then waits for the reader's re-layout or redraw.
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent,
				shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		idle(phone);
	}

	@Test
	public void settingsChangeTheViewAndAreKept() throws Exception {
		Phone phone = Phone.boot();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(phone.app);
		BookInfo2 book = addBook(phone, "设置.txt", chapters(6));
		Intent readIntent = new Intent(phone.app, BaseBookReadPage.class).putExtra("activityid", "page_bookread")
				.putExtra("id", book.bookId);
		BaseBookReadPage page = open(phone, readIntent);
		// Starting on page 3, which is chapter 3 at the default size, lets the test check that the
		// place survives a re-layout.
		page.readingView.gotoPage(3);
		idle(phone);

		shadowOf(page).clickMenuItem(R.id.menuitem_font_size);
		AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
		// Robolectric's showDialog calls onPrepareDialog(int, Dialog); the platform calls this one
		page.onPrepareDialog(1, sizes, null);
		// Row 4 is stored as 最大, and the larger cells then need more than the six pages that the
		// default size gives.
		shadowOf(sizes.getListView()).performItemClick(4);
		sizes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(phone);
		assertEquals("最大", prefs.getString("font_size", ""));
		int largePages = page.readingView.getPageCount();
		assertTrue(largePages > 6);
		assertEquals(chapter3Page(), page.readingView.getCurrentPage()); // still at chapter 3

		BaseBookReadThemePage themes = menuPage(page, R.id.menuitem_theme_setting, BaseBookReadThemePage.class);
		ListView themeList = (ListView) themes.findViewById(R.id.bookread_theme_listview);
		// Row 1 of the theme list is stored as 夜间. The paper colour must then match the night
		// background's corner pixel.
		shadowOf(themeList).performItemClick(1);
		themes.findViewById(R.id.cmd_bar_btn_1).performClick();
		returnTo(phone, page, themes);
		assertEquals("夜间", prefs.getString("save_theme", ""));
		Bitmap night = BitmapFactory.decodeResource(page.getResources(), R.drawable.reading_theme_night_bg);
		assertEquals(night.getPixel(0, 0), paper(page));

		BaseBookReadFontPage fonts = menuPage(page, R.id.menuitem_font_setting, BaseBookReadFontPage.class);
		List<String> names = Phone.texts(fonts.findViewById(R.id.bookread_theme_listview));
		assertTrue(names.toString(), names.contains("系统默认字体"));
		// Each font row contributes two texts, so the name's index in the flat list, halved, is
		// its row: a name at text index 4 is row 2.
		int bundled = names.indexOf("方正卡通简体") / 2;
		shadowOf((ListView) fonts.findViewById(R.id.bookread_theme_listview)).performItemClick(bundled);
		fonts.findViewById(R.id.cmd_bar_btn_1).performClick();
		returnTo(phone, page, fonts);
		assertTrue(prefs.getString("font_path", "").endsWith("方正卡通简体.ttf"));
		// The reader must pass the chosen file on to the engine, which records the last font path
		// it was given.
		assertEquals(prefs.getString("font_path", ""), ShadowNativeXeb.font());

		tap(phone, page, 160, 235);
		page.settingButton.performClick();
		BaseBookSettingPage settings = Robolectric.buildActivity(BaseBookSettingPage.class,
				shadowOf(page).peekNextStartedActivityForResult().intent).setup().get();
		((ListPreference) settings.getPreferenceScreen().findPreference("default_list")).setValue("平移");
		((ListPreference) settings.getPreferenceScreen().findPreference("font_size")).setValue("最小");
		// ListPreference.setValue persists each value. Finishing the page and delivering its
		// result lets the reader apply them, and the smallest size needs fewer than six pages.
		settings.finish();
		returnTo(phone, page, settings);
		assertTrue(page.readingView.getPageCount() < 6);
		int smallPages = page.readingView.getPageCount();
		int smallPage = page.readingView.getCurrentPage();

		// Backing out closes the book. The reopened reader must rebuild the same page count, page,
		// paper colour and font from what was stored.
		page.onBackPressed();
		idle(phone);
		BaseBookReadPage again = open(phone, readIntent);
		assertEquals(smallPages, again.readingView.getPageCount());
		assertEquals(smallPage, again.readingView.getCurrentPage());
		assertEquals(night.getPixel(0, 0), paper(again));
		assertEquals(prefs.getString("font_path", ""), ShadowNativeXeb.font());
		phone.shutdown();
	}
}
