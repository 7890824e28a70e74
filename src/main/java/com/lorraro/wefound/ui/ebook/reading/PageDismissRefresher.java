package com.lorraro.wefound.ui.ebook.reading;

import android.content.DialogInterface;

/**
 * Applies the chosen font size to the reading view whenever the dialog it is attached to closes.
 */
class PageDismissRefresher implements DialogInterface.OnDismissListener {
    final BaseBookReadPage page;

    PageDismissRefresher(BaseBookReadPage page) {
        this.page = page;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every dismissal, including a cancelled dialog.
        page.readingView.changeFontSize();
    }
}
