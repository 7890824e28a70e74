package com.lorraro.wefound.ui.ebook.activity;

import android.view.View;

/**
 * Asks libListener for a scan. Does nothing when no listener is set.
 */
class LibClickListener implements View.OnClickListener {
    final BaseBookLibPage page;

    LibClickListener(BaseBookLibPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        if (page.libListener != null) {
            page.libListener.onScanRequested();
        }
    }
}
