package com.lorraro.wefound.ui.ebook.activity;

import android.content.DialogInterface;

/**
 * Maps dialog item indexes to the page's presenter for the long-pressed item: 0 starts or pauses
 * it, 1 asks to delete it (dialog 206), other indexes do nothing.
 * Keep this in step with the dialog's item order.
 */
class DownloadingDialogClickListener implements DialogInterface.OnClickListener {
    final BaseBookDownloadingPage page;

    DownloadingDialogClickListener(BaseBookDownloadingPage page) {
        this.page = page;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case 0:
            if (page.presenter != null) {
                page.presenter.toggleTaskByKey(page.itemsController, page.itemKey);
            }
            break;
        case 1:
            if (page.presenter != null) {
                page.presenter.confirmDeleteByKey(page.itemsController, page.itemKey);
            }
            break;

        default:
            break;
        }
    }
}
