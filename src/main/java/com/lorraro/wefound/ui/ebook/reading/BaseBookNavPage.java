/*
 * Hosts a book's navigation tabs in a TabActivity: catalog, bookmarks, highlights and notes. Each
 * tab embeds a page activity started from an intent built by IntentHelper, carrying that page's
 * key and the "id" extra this activity was launched with. onCreate first initializes a
 * DefaultPageWidget with "page_booknav", then builds the tabs and selects the one whose tag equals
 * the page name the widget reads. onDestroy releases the widget.
 */
package com.lorraro.wefound.ui.ebook.reading;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.ui.IntentHelper;
import com.lorraro.wefound.ebook.widget.DefaultPageWidget;

/**
 * 构成导航页面的选项卡控件主机。
 */
@SuppressWarnings("deprecation")
public class BaseBookNavPage extends TabActivity {
    /**
     * Supplies the starting tab name. It is released and set to null in onDestroy.
     */
    private DefaultPageWidget navHelper = new DefaultPageWidget();

    TabHost tabHost = null;

    /**
     * Inflates a tab indicator and sets the given drawable as its icon. If there is no tab_icon
     * view, the indicator is returned without an icon.
     */
    private View createTabView(int drawableId) {
        RelativeLayout tabView =(RelativeLayout)LayoutInflater.from(this).inflate(R.layout.tabitem_view, null);
        if (tabView != null) {
            ImageView icon = (ImageView) tabView.findViewById(R.id.tab_icon);
            if (icon != null) {
                icon.setImageResource(drawableId);
            }
        }

        return tabView;
    }

    private void addCatalogTab() {
        // The content is the catalog page, started with its own page key and this activity's "id"
        // extra.
        Intent intent = IntentHelper.createIntentForClass(this,
                BaseBookCatalogPage.class.getName(),
                "page_bookcatalog",
                null,
                this.getIntent().getStringExtra("id"),
                getString(R.string.info_catalog)
        );
        // The tab tag is the localized title string. setCurrentTabByTag in initTabs matches
        // against that same string.
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.info_catalog))
                .setIndicator(createTabView(R.drawable.reading_icon_tab_catalog_selector))
                .setContent(intent));
    }

    private void initTabs(String startTab) {
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.tabpage);
        tabHost = getTabHost();
        // The order of these calls sets each tab's position in the tab bar.
        addCatalogTab();
        addMarkTab();
        addBrightTab();
        addNoteTab();

        tabHost.setCurrentTabByTag(startTab);
    }

    private void addMarkTab() {
        Intent intent = IntentHelper.createIntentForClass(this,
                BaseBookMarkPage.class.getName(),
                "page_bookmark",
                null,
                this.getIntent().getStringExtra("id"),
                getString(R.string.info_mark)
        );
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.info_mark))
                .setIndicator(createTabView(R.drawable.reading_icon_tab_mark_selector))
                .setContent(intent));
    }

    private void addBrightTab() {
        Intent intent = IntentHelper.createIntentForClass(this,
                BaseBookBrightPage.class.getName(),
                "page_bookbright",
                null,
                this.getIntent().getStringExtra("id"),
                getString(R.string.info_bright)
        );
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.info_bright))
                .setIndicator(createTabView(R.drawable.reading_icon_tab_bright_selector))
                .setContent(intent));
    }

    private void addNoteTab() {
        Intent intent = IntentHelper.createIntentForClass(this,
                BaseBookNotePage.class.getName(),
                "page_booknote",
                null,
                this.getIntent().getStringExtra("id"),
                this.getString(R.string.info_note)
        );
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.info_note)).setIndicator(createTabView(R.drawable.reading_icon_tab_note_selector))
                .setContent(intent));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initTabs, which takes its starting tab from the widget.
        navHelper.initialize("page_booknav", this);
        initTabs(navHelper.getIntentPageName());
    }

    @Override
    protected void onDestroy() {
        // The null check and the reset leave the widget released just once.
        if (navHelper != null) {
            navHelper.release();
            navHelper = null;
        }
        super.onDestroy();
    }
}
