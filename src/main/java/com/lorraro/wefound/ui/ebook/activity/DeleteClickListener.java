package com.lorraro.wefound.ui.ebook.activity;

import android.view.View;

/**
 * Forwards the click to deleteListener with the selected item. Does nothing when no listener is
 * set.
 */
class DeleteClickListener implements View.OnClickListener {
    final BaseBookDeletePage page;

    DeleteClickListener(BaseBookDeletePage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        if (page.deleteListener != null) {
            page.deleteListener.onDelete(page.selectedItem);
        }
    }
}
