/*
 * Confirmation handler for removing every download task. The positive button passes the
 * presenter's item adapter to deleteAllTasks.
 */
package com.lorraro.wefound.ebook.model;

import android.content.DialogInterface;

class DeleteMarkClickListener implements DialogInterface.OnClickListener {
	final DownloadManagePresenter presenter;

    DeleteMarkClickListener(DownloadManagePresenter presenter)
    {
        this.presenter = presenter;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // The keyword is cleared whichever button was pressed.
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            presenter.deleteAllTasks(presenter.itemAdapter);
        }
        presenter.keyword = "";
    }
}
