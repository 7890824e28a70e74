package com.lorraro.wefound.ui.ebook.activity;

import android.view.View;

/**
 * Passes the page's list to the presenter, which asks to delete the checked tasks (dialog 206).
 */
class DownloadTaskDeleteClickListener implements View.OnClickListener {
    final BaseDownloadTaskDeletePage page;

    DownloadTaskDeleteClickListener(BaseDownloadTaskDeletePage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        if (page.presenter != null) {
            page.presenter.confirmDeleteChecked(page.itemsController);
        }
    }
}
