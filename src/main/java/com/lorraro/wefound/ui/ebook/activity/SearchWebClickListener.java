package com.lorraro.wefound.ui.ebook.activity;

import android.view.View;

import com.lorraro.cnappwefound.R;
import com.lorraro.util.PermissionChecker;
import com.lorraro.wefound.ui.ToastHelper;

/**
 * Starts a web search from the input box when the sanitized text is not empty.
 */
class SearchWebClickListener implements View.OnClickListener {
    final BaseBookSearchWebPage page;

    SearchWebClickListener(BaseBookSearchWebPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        String keyword = page.searchEdit.getText().toString() == null ? null
                : PermissionChecker.sanitize(page.searchEdit.getText().toString());

        if (keyword == null || keyword.length() == 0) {
            ToastHelper.showToast(page, page.getString(R.string.search_nocontent));
        } else {
            // Needs both the model and the controller, otherwise the click does nothing. The raw
            // input is passed, not the sanitized keyword; the search range is the page id the
            // search page was opened with.
            if (page.bookModel != null && page.pageController != null) {
                page.bookModel.search(page.pageController.getIntentPageId(), page.searchEdit.getText().toString());
            }
        }
    }
}
