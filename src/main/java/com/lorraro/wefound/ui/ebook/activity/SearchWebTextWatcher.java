/*
 * Caps the web-search box at maxLength. An edit that is too long is rolled back to the last
 * accepted keyword and a toast is shown. Unlike SearchTextWatcher, this watcher only stores the
 * text in keyword and starts no search.
 */
package com.lorraro.wefound.ui.ebook.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.ui.ToastHelper;

class SearchWebTextWatcher implements TextWatcher {
    final BaseBookSearchWebPage page;

    SearchWebTextWatcher(BaseBookSearchWebPage page) {
        this.page = page;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (page.maxLength - s.length() < 0) {
            // Restoring the text runs this watcher again, and that nested call stores the restored
            // text as keyword.
            page.searchEdit.setText(page.keyword);
            page.searchEdit.setSelection(page.keyword.length());

            String warning = String.format(page.getResources().getString(R.string.hint_max_edit_length), page.maxLength);
            ToastHelper.showToast(page, warning);
        } else {
            page.keyword = page.searchEdit.getText().toString();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
