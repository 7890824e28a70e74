package com.lorraro.wefound.ui.ebook.activity;

import android.content.DialogInterface;

import com.lorraro.wefound.widget.ListDataSource;

/**
 * Maps dialog item indexes to libListener calls: 0 opens the item, 1 shows details, 2 deletes it.
 * The indexes must follow the dialog's item order.
 */
class LibDialogClickListener implements DialogInterface.OnClickListener {
    final BaseBookLibPage page;

    LibDialogClickListener(BaseBookLibPage page) {
        this.page = page;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case 0:
            if (page.libListener != null) {
                page.libListener.onItemClick((ListDataSource)page.selectedItem, page.position);
            }
            break;
        case 1:
            if (page.libListener != null) {
                page.libListener.onItemDetail(page.selectedItem, page.position);
            }
            break;
        case 2:
            if (page.libListener != null) {
                page.libListener.onDeleteItem(page.selectedItem, page.position);
            }
            break;

        // Any other index is ignored.
        default:
            break;
        }
    }
}
