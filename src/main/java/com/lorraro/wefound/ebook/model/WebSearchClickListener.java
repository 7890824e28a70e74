/*
 * Turns the clicked index into a search range value. When that value is non-empty and a page
 * loader exists, it stores the value and opens the web search page with it. The dialog is
 * dismissed in every case.
 */
package com.lorraro.wefound.ebook.model;

import android.content.DialogInterface;

import com.lorraro.wefound.WeFoundEnvironment;

class WebSearchClickListener implements DialogInterface.OnClickListener {
	final BookListPresenter presenter;

    WebSearchClickListener(BookListPresenter presenter)
    {
        this.presenter = presenter;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        String value = WeFoundEnvironment.getSearchRangeValue(presenter.activity, which);
        if(value != null && value.length() > 0) {
        	if(presenter.pageLoader != null) {
        		presenter.pageLoader.setSearchField(value);
        		if(presenter.pageListener != null)
        			presenter.pageListener.openActivity("page_web_search", null, presenter.pageLoader.getSearchField(), null);
        	}
        }
        dialog.dismiss();
    }
}
