/*
 * On a click, asks the page's mark model to confirm deleting the marks checked in markSelection,
 * and does nothing when there is no model.
 */
package com.lorraro.wefound.ui.ebook.reading;

import android.view.View;

class MarkDeleteClickListener implements View.OnClickListener {
    final ReadMarkDeletePage page;

    MarkDeleteClickListener(ReadMarkDeletePage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        if (page.readMarkModel != null) {
            page.readMarkModel.confirmDeleteChecked(page.markSelection);
        }
    }
}
