/*
 * Turns a page key into an Intent for the activity that shows that page, matching the key against
 * a fixed set of names without regard to case. Each matched branch picks a class name and may
 * replace the label or title, which otherwise come from outCountId and moduleId. The intent is
 * then built by IntentHelper.createIntentForClass, with the page key and page id passed through
 * unchanged. Several keys share one activity class and differ only in the key, label or title they
 * carry.
 */
package com.lorraro.wefound.ui.actions;

import android.app.Activity;
import android.content.Intent;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.DefaultDialogProvider;
import com.lorraro.wefound.ui.IntentHelper;

public class PageIntentResolver extends DefaultDialogProvider {

    @Override
    public Intent createIntent(Activity activity, String pageKey,
                               String pageId, String outCountId, String moduleId) {
        // These defaults stay for any branch that doesn't override them: for page_web the intent
        // carries moduleId as title and outCountId as label.
        String title = moduleId;
        String label = outCountId;
        String className = null;
        boolean ret = true;
        // pageKey must not be null, since the first comparison calls a method on it; because
        // equalsIgnoreCase is used, PAGE_FIRST matches here too.
        if (pageKey.equalsIgnoreCase("page_first")) {
            className = "com.lorraro.wefound.ui.activity.BaseFirstPage";
            label = "";
        } else if (pageKey.equalsIgnoreCase("page_hotrmd")) {
            className = "";
            label = activity.getString(R.string.book_featured);
        } else if (pageKey.equalsIgnoreCase("page_lib")) {
            // Three keys open BaseHomePage, and the label each sets is the same string resource
            // BaseHomePage uses as that tab's tag: book_lib, info_download and book_store.
            className = "com.lorraro.wefound.ui.activity.BaseHomePage";
            label = activity.getString(R.string.book_lib);
        } else if (pageKey.equalsIgnoreCase("page_download")) {
            className = "com.lorraro.wefound.ui.activity.BaseHomePage";
            label = activity.getString(R.string.info_download);
        } else if (pageKey.equalsIgnoreCase("page_store")) {
            className = "com.lorraro.wefound.ui.activity.BaseHomePage";
            label = activity.getString(R.string.book_store);
        } else if (pageKey.equalsIgnoreCase("page_web")) {
            className = "com.lorraro.wefound.ui.ebook.activity.BaseBookWebPage";
        } else if (pageKey.equalsIgnoreCase("page_bookdetail")) {
            className = "com.lorraro.wefound.ui.ebook.activity.BaseBookDetailPage";
        } else if (pageKey.equalsIgnoreCase("page_bookread")) {
            className = "com.lorraro.wefound.ui.ebook.reading.BaseBookReadPage";
        } else if (pageKey.equalsIgnoreCase("page_booknav")) {
            // Five keys open BaseBookNavPage: page_booknav keeps moduleId as title, while the
            // catalog, bookmark, bright and note keys replace it with their own string resource,
            // so key and title are what differ between these uses.
            className = "com.lorraro.wefound.ui.ebook.reading.BaseBookNavPage";
        } else if (pageKey.equalsIgnoreCase("page_bookcatalog")) {
            className = "com.lorraro.wefound.ui.ebook.reading.BaseBookNavPage";
            title = activity.getString(R.string.info_catalog);
        } else if (pageKey.equalsIgnoreCase("page_bookmark")) {
            className = "com.lorraro.wefound.ui.ebook.reading.BaseBookNavPage";
            title = activity.getString(R.string.info_mark);
        } else if (pageKey.equalsIgnoreCase("page_bookmarkdeleting")) {
            className = "com.lorraro.wefound.ui.ebook.reading.BaseBookMarkDeletePage";
        } else if (pageKey.equalsIgnoreCase("page_bookbright")) {
            className = "com.lorraro.wefound.ui.ebook.reading.BaseBookNavPage";
            title = activity.getString(R.string.info_bright);
        } else if (pageKey.equalsIgnoreCase("page_bookbrightdeleting")) {
            className = "com.lorraro.wefound.ui.ebook.reading.BaseBookBrightDeletePage";
        } else if (pageKey.equalsIgnoreCase("page_booknote")) {
            className = "com.lorraro.wefound.ui.ebook.reading.BaseBookNavPage";
            title = activity.getString(R.string.info_note);
        } else if (pageKey.equalsIgnoreCase("page_booknotedeleting")) {
            className = "com.lorraro.wefound.ui.ebook.reading.BaseBookNoteDeletePage";
        } else if (pageKey.equalsIgnoreCase("page_booknoteedit")) {
            className = "com.lorraro.wefound.ui.ebook.reading.BaseBookReadNotePage";
        } else if (pageKey.equalsIgnoreCase("page_web_bookread")) {
            className = "com.lorraro.wefound.ui.ebook.activity.BaseBookReadWebPage";
        } else if (pageKey.equalsIgnoreCase("page_web_bookcomment")) {
            className = "com.lorraro.wefound.ui.ebook.activity.BaseBookCommentPage";
        } else if (pageKey.equalsIgnoreCase("page_bookdeleting")) {
            className = "com.lorraro.wefound.ui.ebook.activity.BaseBookDeletePage";
        } else if (pageKey.equalsIgnoreCase("page_search")) {
            className = "com.lorraro.wefound.ui.ebook.activity.BaseBookSearchPage";
            title = activity.getString(R.string.info_search);
        } else if (pageKey.equalsIgnoreCase("page_web_search")) {
            className = "com.lorraro.wefound.ui.ebook.activity.BaseBookSearchWebPage";
            title = activity.getString(R.string.info_web_search);
        } else if (pageKey.equalsIgnoreCase("page_bookreadsetting")) {
            className = "com.lorraro.wefound.ui.ebook.reading.BaseBookSettingPage";
            title = activity.getString(R.string.info_setting);
        } else if (pageKey.equalsIgnoreCase("page_bookthemesetting")) {
            className = "com.lorraro.wefound.ui.ebook.reading.BaseBookReadThemePage";
        } else if (pageKey.equalsIgnoreCase("page_bookfontsetting")) {
            className = "com.lorraro.wefound.ui.ebook.reading.BaseBookReadFontPage";
        } else if (pageKey.equalsIgnoreCase("page_download_deleting")) {
            className = "com.lorraro.wefound.ui.ebook.activity.BaseDownloadTaskDeletePage";
        } else if (pageKey.equalsIgnoreCase("page_bookdownloaddetail")) {
            className = "com.lorraro.wefound.ui.ebook.activity.BaseBookDetailDownloadPage";
        } else if (pageKey.equalsIgnoreCase("page_bookcommentedit")) {
            className = "com.lorraro.wefound.ui.ebook.activity.BaseBookCommentEditPage";
        } else if (pageKey.equalsIgnoreCase("page_book_order")) {
            className = "com.lorraro.wefound.ui.ebook.activity.BaseBookOrderPage";
        } else
            ret = false;
        // Null is returned only for an unmatched key; every matched branch sets a non-null class
        // name, so the className test never fires for them.
        if (!ret || className == null)
            return null;
        // Example: page_search with page id p, outCountId c and moduleId m gives an intent for
        // BaseBookSearchPage with key page_search, id p, label c and the info_search string as
        // title.
        return IntentHelper.createIntentForClass(activity, className,
                pageKey, pageId, label, title);
    }

}
