/*
 * Enforces the comment length limit on BaseBookCommentEditPage, where commentText holds the last
 * accepted text. Each edit either fits and is copied into commentText, or is replaced by it; then
 * the confirm button and the remaining-count label are refreshed.
 */
package com.lorraro.wefound.ui.ebook.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.lorraro.cnappwefound.R;

/**
 * Keeps the comment within maxCommentLength and shows how many characters remain. For example,
 * maxCommentLength 140 with 138 typed shows 2.
 */
class CommentEditTextWatcher implements TextWatcher {
    final BaseBookCommentEditPage page;

    CommentEditTextWatcher(BaseBookCommentEditPage page) {
        this.page = page;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A negative value means the edit went past the limit. For example, with a limit of 140, a
        // paste that reaches 145 characters gives -5.
        int length = page.maxCommentLength - s.length();
        if (length < 0) {
            // setText runs this watcher again. That nested call finds the restored text within the
            // limit and stores it back unchanged, and this call then recounts from it.
            page.contentEdit.setText(page.commentText);
            page.contentEdit.setSelection(page.commentText.length());
            length = page.maxCommentLength - page.commentText.length();
        } else {
            page.commentText = page.contentEdit.getText().toString();
        }

        if (page.confirmButton != null) {
            page.confirmButton.setEnabled(length >= 0);
        }
        String text = String.format(page.getResources().getString(R.string.msg_comment_length_indicator), length);
        page.lengthIndicator.setText(text);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
