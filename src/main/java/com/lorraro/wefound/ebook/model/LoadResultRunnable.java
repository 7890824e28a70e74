/*
 * Posts one comment for a book code through BookApi on the calling thread and stores the result in
 * the holder. The caller reads holder.value only after run returns.
 */
package com.lorraro.wefound.ebook.model;

import com.lorraro.wefound.ebook.dal.BookApi;
import com.lorraro.wefound.widget.ValueHolder;

class LoadResultRunnable implements Runnable
{
    final BookListPresenter presenter;
    private final ValueHolder resultHolder;
    private final String bookCode;
    private final String comment;

    LoadResultRunnable(BookListPresenter presenter, ValueHolder holder, String bookCode, String comment)
    {
        this.presenter = presenter;
        resultHolder = holder;
        this.bookCode = bookCode;
        this.comment = comment;
    }

    public void run()
    {
        resultHolder.value = (new BookApi(presenter.activity)).postComment(bookCode, comment);
    }
}
