/*
 * Refreshes the owner's current page with refresh(false, false) when a page listener is set, and
 * otherwise does nothing.
 */
package com.lorraro.wefound.ebook.model;

class RefreshRunnable implements Runnable
{
    
    final BookListPresenter owner;
    
    RefreshRunnable(BookListPresenter presenter)
    {
        owner = presenter;
    }
    
    public void run()
    {
        if(owner.pageListener != null)
        {
            owner.pageListener.refresh(false, false);
        }
    }
}
