package com.lorraro.wefound.ui.ebook.activity;

import android.content.DialogInterface;

/**
 * Maps dialog item indexes to downloadListener: 0 resumes, 1 deletes, other indexes do nothing.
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
            if (page.downloadListener != null) {
                page.downloadListener.onResume(page.selectedItem, page.position);
            }
            break;
        case 1:
            if (page.downloadListener != null) {
                page.downloadListener.onDelete(page.selectedItem, page.position);
            }
            break;

        default:
            break;
        }
    }
}
