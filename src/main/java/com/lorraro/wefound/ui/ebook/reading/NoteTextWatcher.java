/*
 * Caps the length of a note. originalRemark holds the last text that fit within maxLength, longer
 * input is rolled back to it, and the remaining count is shown through a format string.
 */
package com.lorraro.wefound.ui.ebook.reading;

import android.text.Editable;
import android.text.TextWatcher;

import com.lorraro.cnappwefound.R;

class NoteTextWatcher implements TextWatcher {
    final BaseBookReadNotePage page;

    NoteTextWatcher(BaseBookReadNotePage page) {
        this.page = page;
    }

    @Override
    public void afterTextChanged(Editable s) {
        int remaining = page.maxLength - s.length();
        // Example: with maxLength 140 and 138 stored characters, pasting five gives 143 and
        // remaining -3; the text reverts to the 138 characters with the cursor at the end, and 2
        // is shown.
        if (remaining < 0) {
            // setText re-enters this watcher; that nested call is within the limit and stores
            // originalRemark again.
            page.contentEdit.setText(page.originalRemark);
            page.contentEdit.setSelection(page.originalRemark.length());
            remaining = page.maxLength - page.originalRemark.length();
        } else {
            page.originalRemark = page.contentEdit.getText().toString();
        }
        page.lengthIndicator.setText(String.format(page.getResources().getString(R.string.msg_comment_length_indicator), remaining));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
    }
}
