package com.lorraro.wefound.ui.ebook.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.lorraro.cnappwefound.R;
import com.lorraro.util.PermissionChecker;
import com.lorraro.wefound.ui.ToastHelper;

/**
 * Runs a search on every edit that fits within maxLength. An edit over the limit is rolled back to
 * lastText and a toast is shown.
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
            page.searchInput.setText(page.lastText);
            page.searchInput.setSelection(page.lastText.length());
            String warning = String.format(page.getResources().getString(R.string.hint_max_edit_length), page.maxLength);
            ToastHelper.showToast(page, warning);
        } else {
            page.lastText = page.searchInput.getText().toString();
            keyword = page.lastText == null ? null : PermissionChecker.sanitize(page.lastText);

            // Empty input after sanitizing shows a hint instead of searching.
            if (keyword == null || keyword.length() == 0) {
                ToastHelper.showToast(page, page.getString(R.string.search_nocontent));
            } else {
                if (page.searchModel != null) {
                    if ( page.searchCallback != null) {
                        page.searchCallback.onSearchStarted(page.searchModel.getKeyword());
                    }
                    // The raw input, not the sanitized keyword, is passed to search.
                    page.searchModel.search(page.searchType, page.searchInput.getText().toString(), page.searchRange);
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
