package com.lorraro.wefound.ebook.model;

import com.lorraro.wefound.ebook.dal.BookApi;
import com.lorraro.wefound.widget.ValueHolder;

class LoadResultRunnable implements Runnable
{
    final BookListPresenter presenter;
    private final ValueHolder resultHolder;
    private final String str;
    private final String url;

    LoadResultRunnable(BookListPresenter presenter, ValueHolder valueholder, String s, String s1)
    {
        this.presenter = presenter;
        resultHolder = valueholder;
        str = s;
        url = s1;
    }

    /**
     * Runs the comment post off the caller's thread and leaves the result in resultHolder. The
     * caller must read it only after run completes.
     */
    public void run()
    {
        resultHolder.value = (new BookApi(presenter.activity)).postComment(str, url);
    }
}
