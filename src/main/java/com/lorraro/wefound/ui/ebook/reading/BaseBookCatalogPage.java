/*
 * Catalog page of a book. During initControllers it sets up an item-list layout, a
 * BookmarkController as the book model and a ReadMarkAdapter as presenter, each only if none is
 * set yet. It does all of this before the BaseBookPage setup runs.
 */
package com.lorraro.wefound.ui.ebook.reading;

import android.view.View;
import android.widget.TextView;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.ebook.model.BookmarkController;
import com.lorraro.wefound.ebook.widget.BaseBookPage;
import com.lorraro.wefound.reading.widget.ReadMarkAdapter;

/**
 * 用于管理书籍目录的页面。
 * 该页面由BaseBookNavPage调用（显示在“目录”页中）。
 *
 */
public class BaseBookCatalogPage extends BaseBookPage {
    /**
     * The same object handed to setBookModel, kept here with its BookmarkController type. It is
     * cleared in onDestroy.
     */
    BookmarkController catalog;

    @Override
    protected void initControllers() {
        setPageKey("page_bookcatalog");
        setTitleRes(R.string.info_catalog);
        setContentLayoutId(R.layout.itemlist_page);

        setListState(0);

        // These null checks keep a controller or presenter that is already set instead of
        // replacing it.
        if (getCatalog() == null) {
            setCatalog(new BookmarkController());
        }
        if (getPresenter() == null) {
            setPresenter(new ReadMarkAdapter(this));
        }
        super.initControllers();
    }

    /**
     * For positions -1 and 1 the empty-list view is made visible. When that view is a TextView, it
     * also gets the no-catalogs hint.
     */
    @Override
    public void onLoadState(int position) {
        super.onLoadState(position);
        switch (position) {
        case -1:
        case 1:
            View emptyList = this.findViewById(R.id.emptylist);
            if (emptyList != null) {
                if (emptyList instanceof TextView) {
                    String text = this.getResources().getString(R.string.hint_no_catalogs);
                    ((TextView)emptyList).setText(text);
                }
                emptyList.setVisibility(View.VISIBLE);
            }
            break;

        default:
            break;
        }
    }

    public void setCatalog(BookmarkController model) {
        // Both references must point at the same controller, so it is set through this method
        // rather than setBookModel alone.
        catalog = model;
        setBookModel(model);
    }

    public BookmarkController getCatalog() {
        return catalog;
    }

    @Override
    protected void onDestroy() {
        catalog = null;
        super.onDestroy();
    }
}
