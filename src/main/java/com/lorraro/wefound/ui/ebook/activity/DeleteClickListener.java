package com.lorraro.wefound.ui.ebook.activity;

import android.view.View;

/**
 * Forwards the click to bookModel with the checked items. Does nothing when no model is
 * set.
 */
class DeleteClickListener implements View.OnClickListener {
    final BaseBookDeletePage page;

    DeleteClickListener(BaseBookDeletePage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        if (page.bookModel != null) {
            page.bookModel.confirmDeleteChecked(page.itemsController);
        }
    }
}
