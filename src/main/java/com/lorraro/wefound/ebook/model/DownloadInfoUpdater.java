/*
 * Copies a task state and a source string into one BookInfo2, and calls onReload on the owner's
 * page loader only if either value changed. The constructor's pageNumber argument is the state,
 * compared with the book's page number: for state 2, a book at page number 1 and the same source,
 * the page number becomes 2 and the page reloads.
 */
package com.lorraro.wefound.ebook.model;

import com.lorraro.wefound.model.BookInfo2;

class DownloadInfoUpdater implements Runnable
{
    final BookListPresenter owner;
    private BookInfo2 book;
    private int state;
    private String source;
    
    public DownloadInfoUpdater(BookListPresenter presenter, BookInfo2 book, int pageNumber, String source)
    {
        owner = presenter;
        this.book = book;
        state = pageNumber;
        this.source = source;
    }
    
    /**
     * Copies state and source into book. The adapter is notified only when one of them changed,
     * and pageLoader must then be non-null.
     */
    public void run()
    {
        if(book != null)
        {
            boolean dataChanged = false;
            
            if(state != book.getPageNumber())
            {
                book.setPageNumber(state);
                dataChanged = true;
            }

            String bookSource = book.getSource();
            // Two non-null sources count as different only when they differ ignoring case, so
            // "Net" and "net" cause no reload.
            if (source != null && bookSource != null)
            {
                // 如果数据源值不相等
                if (!source.equalsIgnoreCase(bookSource))
                {
                    book.setSource(source);
                    dataChanged = true;
                }
            }
            else if (source != null || bookSource != null)
            {
                book.setSource(source);
                dataChanged = true;
            }
            
            if(dataChanged)
            {
                owner.pageLoader.onReload();
            }
        }
    }
}
