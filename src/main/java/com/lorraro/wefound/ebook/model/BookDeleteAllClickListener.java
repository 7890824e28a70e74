package com.lorraro.wefound.ebook.model;

import android.content.DialogInterface;

class BookDeleteAllClickListener implements DialogInterface.OnClickListener
{
    final BookListPresenter presenter;

    BookDeleteAllClickListener(BookListPresenter presenter)
    {
        this.presenter = presenter;
    }

    public void onClick(DialogInterface dialogintereface, int i)
    {
        // -1 is DialogInterface.BUTTON_POSITIVE; any other button leaves the list as it is.
        if(i == -1)
            presenter.deleteAllBooks();
    }
}
