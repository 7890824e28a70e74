/*
 * Shows the reading settings screen from advanced_preferences and keeps each entry's summary
 * showing its stored value. Theme and font entries are BookSettingListPreference items that use
 * statsTracker as their navigator to open other pages for a result; onActivityResult turns that
 * result into 88 or 10 for this page's own caller. The font-size and about entries use managed
 * dialogs 1 and 2, which createDialog builds. For dialog 1, prepareDialog checks the stored size
 * each time the dialog is shown. Summaries are set in onResume and then kept current by the change
 * listener registered there.
 */
package com.lorraro.wefound.ui.ebook.reading;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.ebook.widget.DefaultPageWidget;

public class BaseBookSettingPage
extends PreferenceActivity
implements SharedPreferences.OnSharedPreferenceChangeListener {
	AlertDialog currentDialog = null;
	private ListPreference defaultListPref;
	private BookSettingListPreference fontPathPref;
	private BookSettingListPreference fontSizePref;
	private BookSettingListPreference saveThemePref;
	/**
	 * The PageController handed to each list preference; it is initialized in onCreate under this
	 * page's name.
	 */
	DefaultPageWidget statsTracker = new DefaultPageWidget();

	/**
	 * Id 1 builds the font-size chooser and id 2 the about view inflated from about_dialog; any
	 * other id returns null. The font list starts with row 0 checked, and prepareDialog sets the
	 * real row before each showing.
	 */
	public static Dialog createDialog(int id, Context context) {
		AlertDialog alertDialog = null;
		switch (id) {
		case 1: {
			alertDialog = new AlertDialog.Builder(context)
					.setTitle(R.string.dialogtitle_font_size)
					.setSingleChoiceItems(R.array.reading_fontsize_labels, 0, new FontSizeChoiceListener())
					.setPositiveButton(R.string.dialog_confirm_done, new FontSizeDialogClickListener(context))
					.setNegativeButton(R.string.dialog_confirm_cancel, new CancelClickListener()).create();
			break;
		}
		case 2: {
			ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.about_dialog, null);
			alertDialog = new AlertDialog.Builder(context).setView(viewGroup).create();
			break;
		}
		}
		return alertDialog;
	}

	/**
	 * Only id 1 needs preparing. It looks up the stored font_size among the size labels, ignoring
	 * case, and checks that row. For example, a value equal to the third label checks row 2, and a
	 * value matching no label checks row 0.
	 */
	public static void prepareDialog(int id, Context context, Dialog dialog) {
		switch (id) {
		case 1: {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			String fontSize = sharedPreferences.getString("font_size", "");
			String[] fontSizeLabels = context.getResources().getStringArray(R.array.reading_fontsize_labels);
			int row = 0;
			do {
				if (row >= fontSizeLabels.length) {
					row = 0;
					break;
				}
				if (fontSize.equalsIgnoreCase(fontSizeLabels[row])) {
					break;
				}
				++row;
			} while (true);
			((AlertDialog) dialog).getListView().setItemChecked(row, true);
		}
		}
	}

	/**
	 * Request code 0 comes from the font page and 1 from the theme page (see
	 * BookSettingListPreference). A RESULT_OK from either becomes 88 for this page's caller;
	 * anything else becomes 10.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		// Request codes other than 0 and 1 leave the result untouched.
		default: {
			return;
		}
		case 0: {
			if (resultCode == RESULT_OK) {
				this.setResult(88);
				return;
			}
			this.setResult(10);
			return;
		}
		case 1: {
			if (resultCode == RESULT_OK) {
				this.setResult(88);
				return;
			}
			this.setResult(10);
		}
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// initialize must happen before the preferences are wired, because each list preference gets
		// statsTracker as its navigator.
		this.statsTracker.initialize("page_bookreadsetting", this);
		this.addPreferencesFromResource(R.xml.advanced_preferences);
		// Each of these keys must exist in advanced_preferences, because findPreference returns
		// null for a missing key and the following setNavigator call would then dereference null.
		this.saveThemePref = (BookSettingListPreference) this.getPreferenceScreen().findPreference("save_theme");
		this.saveThemePref.setNavigator(this.statsTracker);
		this.fontPathPref = (BookSettingListPreference) this.getPreferenceScreen().findPreference("font_path");
		this.fontPathPref.setNavigator(this.statsTracker);
		this.fontSizePref = (BookSettingListPreference) this.getPreferenceScreen().findPreference("font_size");
		this.fontSizePref.setNavigator(this.statsTracker);
		this.defaultListPref = (ListPreference) this.getPreferenceScreen().findPreference("default_list");
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		return BaseBookSettingPage.createDialog(id, this);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle bundle) {
		BaseBookSettingPage.prepareDialog(id, this, dialog);
		super.onPrepareDialog(id, dialog, bundle);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Summaries are read fresh on every resume because the theme and font pages may change
		// these values while this page is paused.
		SharedPreferences sharedPreferences = this.getPreferenceScreen().getSharedPreferences();
		this.saveThemePref.setSummary(sharedPreferences.getString("save_theme", ""));
		String fontPath = sharedPreferences.getString("font_path", "");
		if (fontPath == null || fontPath.equals("")) {
			this.fontPathPref.setSummary("系统默认字体");
		} else {
			// Keeps only the file name between the last slash and the last dot. For example, with
			// "/fonts/Kai.ttf", lastIndexOf("/") is 6 and lastIndexOf(".") is 10, so substring(7,
			// 10) gives "Kai". A path with no dot after its last slash makes substring throw.
			fontPath = fontPath.substring(1 + fontPath.lastIndexOf("/"), fontPath.lastIndexOf("."));
			this.fontPathPref.setSummary(fontPath);
		}
		this.fontSizePref.setSummary(sharedPreferences.getString("font_size", ""));
		this.defaultListPref.setSummary(sharedPreferences.getString("default_list", ""));
		// Registered after the summaries are set, so later edits reach them through
		// onSharedPreferenceChanged.
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String string) {
		// Only the four keys that have summaries are handled; any other key is ignored.
		if (string.equals("save_theme")) {
			this.saveThemePref.setSummary(sharedPreferences.getString("save_theme", ""));
			return;
		}
		if (string.equals("font_path")) {
			string = sharedPreferences.getString("font_path", "");
			if (string != null && !string.equals("")) {
				// Applies the same file-name trimming as onResume.
				string = string.substring(1 + string.lastIndexOf("/"), string.lastIndexOf("."));
				this.fontPathPref.setSummary(string);
				return;
			}
			this.fontPathPref.setSummary("默认系统字体");
			return;
		}
		if (string.equals("font_size")) {
			this.fontSizePref.setSummary(sharedPreferences.getString("font_size", ""));
			return;
		}
		if (string.equals("default_list")) {
			this.defaultListPref.setSummary(sharedPreferences.getString("default_list", ""));
		}
	}
}
