package com.lorraro.wefound.ui.ebook.activity;

import android.view.View;

/**
 * Asks bookModel for the search dialog. Does nothing when no model is set.
 */
class LibClickListener implements View.OnClickListener {
    final BaseBookLibPage page;

    LibClickListener(BaseBookLibPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        if (page.bookModel != null) {
            page.bookModel.showSearchDialog();
        }
    }
}
