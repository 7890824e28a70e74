package com.lorraro.wefound.ebook.model;

import android.content.DialogInterface;

class DeleteConfirmClickListener implements DialogInterface.OnClickListener {
	final DownloadManagePresenter presenter;

    DeleteConfirmClickListener(DownloadManagePresenter presenter)
    {
        this.presenter = presenter;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            // A non-empty keyword targets a single task through the UI thread, and nothing is
            // submitted if there is no page loader. Otherwise the whole batch is deleted.
            if (presenter.keyword != null && presenter.keyword.length() > 0)
            {
                if (presenter.pageLoader != null)
                    presenter.pageLoader.postOnUi(new TaskStatusUpdater(presenter, presenter.keyword, -1, -2));
            } else
            {
                presenter.deleteCheckedTasks(presenter.itemAdapter);
            }
        }
        // Reset on every button, including cancel.
        presenter.keyword = "";
    }
}
