package com.lorraro.wefound.ui.ebook.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.lorraro.cnappwefound.R;
import com.lorraro.util.PermissionChecker;
import com.lorraro.wefound.ui.ToastHelper;

/**
 * Runs a search on every edit that fits within maxLength. An edit over the limit is rolled back to
 * keyword and a toast is shown.
 */
class SearchTextWatcher implements TextWatcher {
    final BaseBookSearchPage page;

    SearchTextWatcher(BaseBookSearchPage page) {
        this.page = page;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String keyword;
        // The setText call below fires this watcher again with the restored text, so that nested
        // call takes the else branch.
        if (page.maxLength - s.length() < 0) {
            page.searchEdit.setText(page.keyword);
            page.searchEdit.setSelection(page.keyword.length());
            String warning = String.format(page.getResources().getString(R.string.hint_max_edit_length), page.maxLength);
            ToastHelper.showToast(page, warning);
        } else {
            page.keyword = page.searchEdit.getText().toString();
            keyword = page.keyword == null ? null : PermissionChecker.sanitize(page.keyword);

            // Empty input after sanitizing shows a hint instead of searching.
            if (keyword == null || keyword.length() == 0) {
                ToastHelper.showToast(page, page.getString(R.string.search_nocontent));
            } else {
                if (page.bookModel != null) {
                    if ( page.pagePresenter != null) {
                        page.pagePresenter.resetItemLoad(page.pageKey, page.keyword, null);
                    }
                    // The raw input, not the sanitized keyword, is passed to search. The search
                    // range (a booklib column) is the page id the search page was opened with.
                    page.bookModel.search(page.pageController.getIntentPageId(), page.searchEdit.getText().toString());
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
