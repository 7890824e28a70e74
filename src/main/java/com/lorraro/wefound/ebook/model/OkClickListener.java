/*
 * Dialog handler that, on the positive button, asks the shared presenter to delete all its books.
 * It resets no presenter fields.
 */
package com.lorraro.wefound.ebook.model;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener
{
    final BookListPresenter presenter;

    OkClickListener(BookListPresenter presenter)
    {
        this.presenter = presenter;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // Any other button leaves the list as it is.
        if(which == DialogInterface.BUTTON_POSITIVE)
            presenter.deleteAllBooks();
    }
}
