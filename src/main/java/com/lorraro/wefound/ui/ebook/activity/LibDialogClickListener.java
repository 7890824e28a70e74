package com.lorraro.wefound.ui.ebook.activity;

import android.content.DialogInterface;

/**
 * Maps dialog item indexes to bookModel calls: 0 opens the item, 1 shows details, 2 deletes it.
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
            if (page.bookModel != null) {
                page.bookModel.onItemClickByKey(page.itemsController, page.itemKey);
            }
            break;
        case 1:
            if (page.bookModel != null) {
                page.bookModel.openDetailByKey(page.itemsController, page.itemKey);
            }
            break;
        case 2:
            if (page.bookModel != null) {
                page.bookModel.confirmDeleteByKey(page.itemsController, page.itemKey);
            }
            break;

        // Any other index is ignored.
        default:
            break;
        }
    }
}
