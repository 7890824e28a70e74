package com.lorraro.wefound.ebook.model;

import android.content.DialogInterface;

class BookDeleteAllClickListener implements DialogInterface.OnClickListener
{
    final BookListPresenter presenter;

    BookDeleteAllClickListener(BookListPresenter presenter)
    {
        this.presenter = presenter;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // -1 is DialogInterface.BUTTON_POSITIVE; any other button leaves the list as it is.
        if(which == -1)
            presenter.deleteAllBooks();
    }
}
