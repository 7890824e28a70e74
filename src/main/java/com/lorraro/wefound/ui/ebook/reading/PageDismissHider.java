/*
 * When the dialog it is attached to closes, tells the reading view to hide its menu and reset,
 * passing false.
 */
package com.lorraro.wefound.ui.ebook.reading;

import android.content.DialogInterface;

class PageDismissHider implements DialogInterface.OnDismissListener {
    final BaseBookReadPage page;

    PageDismissHider(BaseBookReadPage page) {
        this.page = page;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        page.readingView.hideMenuAndReset(false);
    }
}
