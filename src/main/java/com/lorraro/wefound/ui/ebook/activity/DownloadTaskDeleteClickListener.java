package com.lorraro.wefound.ui.ebook.activity;

import android.view.View;

import com.lorraro.wefound.widget.CheckableListAdapter;

/**
 * Passes selectedItem to onDeleteSelected. selectedItem must hold a CheckableListAdapter, or the
 * cast throws.
 */
class DownloadTaskDeleteClickListener implements View.OnClickListener {
    final BaseDownloadTaskDeletePage page;

    DownloadTaskDeleteClickListener(BaseDownloadTaskDeletePage page) {
        this.page = page;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View v) {
        if (page.deleteListener != null) {
            page.deleteListener.onDeleteSelected((CheckableListAdapter)page.selectedItem);
        }
    }
}
