/*
 * Tab screen with library, download and store tabs, each hosting an activity whose intent
 * IntentHelper builds with the matching page key and title. Each tab's tag is its localized title
 * string. The tab to show is picked by matching the page id read through the DefaultPageWidget
 * navigator against those tags, both at creation and when a new intent arrives.
 */
package com.lorraro.wefound.ui.activity;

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
import com.lorraro.wefound.ebook.widget.DefaultPageWidget;
import com.lorraro.wefound.ui.ebook.activity.BaseBookDownloadingPage;
import com.lorraro.wefound.ui.ebook.activity.BaseBookLibPage;
import com.lorraro.wefound.ui.ebook.activity.BaseBookStorePage;
import com.lorraro.wefound.ui.IntentHelper;

public class BaseHomePage extends TabActivity {

    private DefaultPageWidget navigator = new DefaultPageWidget();

    private TabHost tabHost = null;

    /**
     * The indicator is inflated without a parent and its tab_icon image set; if the layout lacks
     * that view, the indicator has no icon.
     */
    private View createTabIcon(int resourceId) {
        LayoutInflater inflater = LayoutInflater.from(this);
        RelativeLayout tabIndicator = (RelativeLayout) inflater.inflate(
                R.layout.tabitem_view, null);
        if (tabIndicator != null) {
            ImageView icon = (ImageView) tabIndicator.findViewById(R.id.tab_icon);
            if (icon != null)
                icon.setImageResource(resourceId);
        }
        return tabIndicator;
    }

    private void addLibTab() {
        Intent intent = IntentHelper
                .createIntentForClass(this,
                        BaseBookLibPage.class.getName(),
                        "page_lib", null, null,
                        getString(R.string.book_lib));
        // The tag is the same localized string as the title, so selecting this tab by tag needs a
        // page id equal to that string.
        TabHost.TabSpec tabSpec = tabHost
                .newTabSpec(getString(R.string.book_lib))
                .setIndicator(createTabIcon(R.drawable.book_icon_tab_lib_selector))
                .setContent(intent);
        tabHost.addTab(tabSpec);
    }

    private void addDownloadTab() {
        Intent intent = IntentHelper.createIntentForClass(this,
                BaseBookDownloadingPage.class.getName(),
                "page_download", null, null,
                getString(R.string.info_download));
        TabHost.TabSpec tabSpec = tabHost
                .newTabSpec(getString(R.string.info_download))
                .setIndicator(createTabIcon(R.drawable.book_icon_tab_download_selector))
                .setContent(intent);
        tabHost.addTab(tabSpec);
    }

    private void addStoreTab() {
        Intent intent = IntentHelper.createIntentForClass(this,
                BaseBookStorePage.class.getName(),
                "page_store", null, null,
                getString(R.string.book_store));
        TabHost.TabSpec tabSpec = tabHost
                .newTabSpec(getString(R.string.book_store))
                .setIndicator(createTabIcon(R.drawable.book_icon_tab_store_selector))
                .setContent(intent);
        tabHost.addTab(tabSpec);
    }

    private void setupTabs(String cur) {
        // The no-title feature is requested before setContentView, as Android requires of
        // requestWindowFeature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tabpage);
        tabHost = getTabHost();
        tabHost.setup();
        // Tabs are added in this order, so library is index 0, download 1 and store 2.
        addLibTab();
        addDownloadTab();
        addStoreTab();
        tabHost.setCurrentTabByTag(cur);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The navigator is set up with this activity before the page id is read from it.
        navigator.initialize("page_home", this);
        setupTabs(navigator.getIntentPageId());
    }

    @Override
    protected void onDestroy() {
        if (navigator != null) {
            navigator.release();
            navigator = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent's extras are copied into the navigator first, so getIntentPageId reads
        // the new page id and not the launching one.
        navigator.copyExtras(intent);
        if (intent != null) {
            String newpage = navigator.getIntentPageId();
            String curpage = tabHost.getCurrentTabTag();
            // Switches only for a non-empty id that differs, ignoring case, from the current tag;
            // with no current tag, any non-empty id switches.
            if (newpage != null && newpage.length() > 0
                    && ((curpage == null) || !newpage.equalsIgnoreCase(curpage)))
                tabHost.setCurrentTabByTag(newpage);
        }
    }
}
