/*
 * Lets the user pick one reading theme from a list and stores its label under the "save_theme"
 * preference. onCreate loads the theme labels before building the list, because the adapter copies
 * them when it is made. onStart checks the row whose label matches the stored one, and a row tap
 * moves selectedTheme and redraws the rows. The done button writes the chosen label and returns
 * RESULT_OK only if it changed; cancel shows a notice and closes with no result.
 */
package com.lorraro.wefound.ui.ebook.reading;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.lorraro.cnappwefound.R;

public final class BaseBookReadThemePage
extends Activity
implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Holds the theme list view; it stays null if the layout lacks that id, and then no adapter is
	 * set.
	 */
	private ListView bindCommandButtons;
	private ThemeListAdapter saveTheme;
	/**
	 * Index into themeListView of the checked row, read by ThemeListAdapter when drawing rows and
	 * by the done button when saving.
	 */
	int selectedTheme = 0;
	/**
	 * Theme labels loaded in onCreate; the stored preference is one of these labels, not an index.
	 */
	String[] themeListView;

	private void initButtons() {
		Button doneButton = (Button) findViewById(R.id.cmd_bar_btn_1);
		doneButton.setText(R.string.dialog_confirm_done);
		Button cancelButton = (Button) findViewById(R.id.cmd_bar_btn_2);
		cancelButton.setText(R.string.dialog_confirm_cancel);
		doneButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	private void updateSelection() {
		// The rows check the radio button of selectedTheme when they are drawn again.
		if (this.saveTheme != null) {
			this.saveTheme.notifyDataSetChanged();
		}
	}

	private void saveTheme() {
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString("save_theme", this.themeListView[this.selectedTheme]).commit();
	}

	private String getSavedTheme() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		return sharedPreferences.getString("save_theme", "");
	}

	protected void initThemeList() {
		this.bindCommandButtons = (ListView) this.findViewById(R.id.bookread_theme_listview);
		if (this.bindCommandButtons != null) {
			this.bindCommandButtons.setVerticalScrollBarEnabled(true);
			this.bindCommandButtons.setOnItemClickListener(this);
			this.bindCommandButtons.setItemsCanFocus(false);
			this.bindCommandButtons.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			this.saveTheme = new ThemeListAdapter(this, this);
			this.bindCommandButtons.setAdapter(this.saveTheme);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cmd_bar_btn_1: {
			// Saves and returns RESULT_OK only when the choice differs from the stored label,
			// ignoring case. Confirming the already saved theme just closes without setting a
			// result.
			if (!this.getSavedTheme().equalsIgnoreCase(this.themeListView[this.selectedTheme])) {
				this.saveTheme();
				this.setResult(RESULT_OK);
				Toast.makeText(this,
						this.getString(R.string.message_theme_saved), Toast.LENGTH_SHORT)
						.show();
			}
			this.finish();
			break;
		}
		case R.id.cmd_bar_btn_2: {
			Toast.makeText(this,
					this.getString(R.string.message_theme_unsaved), Toast.LENGTH_SHORT)
					.show();
			this.finish();
			break;
		}
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Window features must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		this.setContentView(R.layout.book_read_theme_page);
		// 3 is the value of Window.FEATURE_LEFT_ICON, the feature requested above.
		this.getWindow().setFeatureDrawableResource(3, R.drawable.dialog_icon_theme_setting);
		this.setTitle(R.string.dialogtitle_theme_setting);
		// Must run before initThemeList, because the ThemeListAdapter constructor copies these
		// labels.
		this.themeListView = this.getResources().getStringArray(R.array.reading_theme_labels);
		this.initThemeList();
		this.initButtons();
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int position, long id) {
		// Only taps on the theme list change the selection, and the row position is used directly
		// as the label index.
		if (adapterView.getId() == R.id.bookread_theme_listview) {
			this.selectedTheme = position;
			this.updateSelection();
		}
	}

	@Override
	public void onStart() {
		String savedTheme = this.getSavedTheme();
		// Matching ignores case. If several labels match, the last one wins; if none matches,
		// selectedTheme keeps its current value, which is 0 on first start.
		for (int i = 0; i < this.themeListView.length; ++i) {
			if (!savedTheme.equalsIgnoreCase(this.themeListView[i])) continue;
			this.selectedTheme = i;
		}
		this.updateSelection();
		super.onStart();
	}
}
