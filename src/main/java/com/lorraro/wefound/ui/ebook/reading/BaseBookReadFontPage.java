/*
 * Lets the reader pick a reading font and stores the chosen file path under the "font_path"
 * preference. onCreate gathers candidate paths: a default entry, system fonts, a font copied out
 * of the assets, then user fonts. It loads a name and Typeface for each and builds the list and
 * preview. Picking a row sets selectedIndex and repaints the preview in the saved theme's
 * background and text color. onStart preselects the saved font, and confirming saves only a
 * changed path.
 */
package com.lorraro.wefound.ui.ebook.reading;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorraro.cnappwefound.R;
import com.lorraro.util.FileCopier;
import com.lorraro.wefound.WeFoundEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class BaseBookReadFontPage extends Activity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView currentThemeView;

    private ListView themeListView;

    private FontListAdapter fontAdapter;

    /**
     * This index is shared by fontPaths, fontNames and typefaces. Index 0 is the default entry.
     */
    int selectedIndex = 0;

    List fontNames = null;

    List typefaces = null;

    /**
     * Entry 0 is an empty path paired with the default typeface and the "系统默认字体" label.
     */
    private List fontPaths = null;

    public static String getSavedFontPath(Context context) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return preferences
                .getString("font_path", "");
    }

    private void bindButtons() {
        Button sureButton = (Button) this
                .findViewById(R.id.cmd_bar_btn_1);
        sureButton.setText(R.string.dialog_confirm_done);

        Button cancelButton = (Button) this
                .findViewById(R.id.cmd_bar_btn_2);
        cancelButton.setText(R.string.dialog_confirm_cancel);

        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * The saved "save_theme" name is matched against reading_theme_labels, ignoring case, and
     * falls back to index 0 when nothing matches. That index picks both the background and the
     * text color from the two typed arrays. The typeface is applied only when selectedIndex is in
     * range.
     */
    private void applyTheme() {
        Resources res = getResources();

        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        String savedTheme = preferences
                .getString("save_theme", "");
        int index = 0;
        String[] themeLabels = getResources().getStringArray(
                R.array.reading_theme_labels);

        for (int i = 0; i < themeLabels.length; i++) {
            // There is no break, so if several labels match, the last one wins.
            if (savedTheme.equalsIgnoreCase(themeLabels[i])) {
                index = i;
            }
        }

        TypedArray themes = res
                .obtainTypedArray(R.array.reading_theme_image_bg);
        Drawable background = themes.getDrawable(index);
        // Each typed array is recycled as soon as its value has been read.
        themes.recycle();

        TypedArray colors = res.obtainTypedArray(R.array.reading_theme_colors_font);
        int fontColor = colors.getColor(index, 0);
        colors.recycle();

        currentThemeView.setBackgroundDrawable(background);
        currentThemeView.setTextColor(fontColor);
        if (selectedIndex >= 0 && selectedIndex < typefaces.size()) {
            currentThemeView.setTypeface((Typeface) typefaces.get(selectedIndex));
        }
    }

    private void saveFontPath() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.edit().putString("font_path", (String) fontPaths.get(selectedIndex))
                .commit();
    }

    protected void initViews() {
        currentThemeView = (TextView) findViewById(R.id.bookread_themepage_current_theme);
        themeListView = (ListView) findViewById(R.id.bookread_theme_listview);
        if (themeListView != null) {
            themeListView.setVerticalScrollBarEnabled(true);
            themeListView.setOnItemClickListener(this);

            themeListView.setItemsCanFocus(false);
            themeListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            fontAdapter = new FontListAdapter(this, this);
            themeListView.setAdapter(fontAdapter);
        }
        // Runs once currentThemeView is found, and reads typefaces, which onCreate fills before
        // calling this.
        applyTheme();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cmd_bar_btn_2:
                Toast.makeText(this, this.getString(R.string.message_font_unsaved), Toast.LENGTH_SHORT).show();
                finish();
                break;
            case R.id.cmd_bar_btn_1:
                // Saves and sets RESULT_OK only when the chosen path differs from the saved one,
                // ignoring case. The page closes in either case. The cancel button shows a toast
                // and closes without a result.
                if (!getSavedFontPath(this).equalsIgnoreCase((String) fontPaths.get(selectedIndex))) {
                    this.saveFontPath();
                    this.setResult(RESULT_OK);
                    Toast.makeText(this, this.getString(R.string.message_font_saved), Toast.LENGTH_SHORT).show();
                }
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.book_read_font_page);

        this.getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                R.drawable.dialog_icon_font_setting);

        setTitle("字体设置");

        // The order of additions fixes the indexes: default, system fonts, bundled fonts, then
        // user fonts.
        fontPaths = new ArrayList();
        fontPaths.add("");
        List systemFontPaths = FileCopier.listFiles(WeFoundEnvironment.systemFontsDirPath, "ttf", false);
        if (systemFontPaths != null) fontPaths.addAll(systemFontPaths);

        FileCopier fileHelper = new FileCopier(this);
        File directory = fileHelper.getDirectory(WeFoundEnvironment.fontsDirName);
        // The asset is copied into the fonts directory under a .ttf name. The directory listing is
        // added only when the copy returns a non-empty path, and it is the listing that is added,
        // not the single copied path.
        if (directory != null) {
            String inputPath = "fzktjt.ttf.zip.jpg";
            String outputPath = WeFoundEnvironment.fontsDirName + "/方正卡通简体.ttf";
            String copiedPath = fileHelper.copyFromAssets(inputPath, outputPath);
            if (copiedPath != null && copiedPath.length() > 0) {
                List bundledFontPaths = FileCopier.listFiles(directory.getPath(), "ttf", false);
                if (bundledFontPaths != null) fontPaths.addAll(bundledFontPaths);
            }
        }

        List userFontPaths = FileCopier.listFiles(WeFoundEnvironment.fontDirPath, "ttf", false);
        if (userFontPaths != null) fontPaths.addAll(userFontPaths);

        typefaces = new ArrayList(fontPaths.size());
        fontNames = new ArrayList(fontPaths.size());
        typefaces.add(Typeface.create("", Typeface.NORMAL));
        fontNames.add("系统默认字体");
        // Starts at 1 because entry 0 already has its name and typeface. The name is the text
        // between the last '/' and the last '.', so "/sdcard/fonts/Kai.ttf" gives "Kai".
        for (int i = 1; i < fontPaths.size(); i++) {
            String path = (String)fontPaths.get(i);
            File fontFile = new File(path);
            int startIndex = path.lastIndexOf("/");
            int endIndex = path.lastIndexOf(".");
            fontNames.add(path.substring(startIndex + 1, endIndex));
            typefaces.add(Typeface.createFromFile(fontFile));
        }

        // Views are set up only after the three lists are filled, because applyTheme reads
        // typefaces.
        this.initViews();
        this.bindButtons();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Only clicks from the font list change the selection.
        if (parent.getId() == R.id.bookread_theme_listview) {
            selectedIndex = position;
            applyTheme();
        }
    }

    @Override
    public void onStart() {
    	// Runs on every start, after onCreate has filled fontNames. It maps the saved path back to
    	// a row by file name without extension, ignoring case, and the last matching row wins. A
    	// saved "/fonts/Kai.ttf" selects the row named "Kai". If nothing is saved or no name
    	// matches, the selection stays as it was.
    	String path = this.getSavedFontPath(this);
    	if (path != null && path.length() > 0) {
        	String fontName = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
            for (int i = 0; i < fontNames.size(); i++) {
                if (fontName.equalsIgnoreCase((String) fontNames.get(i))) {
                	selectedIndex = i;
                }
            }
            applyTheme();
    	}
    	super.onStart();
    }
}
