/*
 * Handles the book-load dialog: the positive button starts BookLoadService from the presenter's
 * activity, and every button, the positive one included, then dismisses the dialog.
 */
package com.lorraro.wefound.ebook.model;

import android.content.DialogInterface;
import android.content.Intent;

class BookLoadClickListener implements DialogInterface.OnClickListener
{
    
    final BookListPresenter owner;
    
    BookLoadClickListener(BookListPresenter presenter)
    {
        owner = presenter;
    }
    
    public void onClick(DialogInterface dialog, int which)
    {
        switch(which)
        {
            case DialogInterface.BUTTON_POSITIVE:
                Intent intent = new Intent(owner.activity, BookLoadService.class);
                owner.activity.startService(intent);
                break;
        }
        dialog.dismiss();
    }
}
