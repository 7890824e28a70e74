/*
 * Handles the answer to a book-list delete confirmation. On the positive button it deletes either
 * the single book named by the presenter's keyword or every checked book in its shelf.
 */
package com.lorraro.wefound.ebook.model;

import android.content.DialogInterface;

class AnnotationSaveListener implements DialogInterface.OnClickListener {
	final BookListPresenter presenter;

    AnnotationSaveListener(BookListPresenter presenter)
    {
        this.presenter = presenter;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        if(which == DialogInterface.BUTTON_POSITIVE) {
        	if(presenter.bookShelf != null) {
        		if(presenter.keyword != null && presenter.keyword.length() > 0) {
        			presenter.deleteBook(presenter.bookShelf, presenter.keyword);
        		} else {
        			presenter.deleteCheckedBooks(presenter.bookShelf);
        		}
        	}
        }
        // Cleared for every button, so a later confirmation does not reuse a stale key.
        presenter.keyword = "";
    }
}
