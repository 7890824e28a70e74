/*
 * Handles a sort choice: getSortTypeValue maps the chosen index to a sort value, and a non-empty
 * value is passed to the page loader before the current page is reopened with its own page id and
 * name. A null or empty value only dismisses the dialog.
 */
package com.lorraro.wefound.ebook.model;

import android.content.DialogInterface;

import com.lorraro.wefound.WeFoundEnvironment;

class ChoiceClickListener implements DialogInterface.OnClickListener
{
    
    final BookListPresenter owner;
    
    ChoiceClickListener(BookListPresenter presenter)
    {
        owner = presenter;
    }
    
    public void onClick(DialogInterface dialog, int which)
    {
        String sortStr = WeFoundEnvironment.getSortTypeValue(owner.activity, which);
        if(sortStr != null && sortStr.length() > 0)
        {
            if(owner.pageLoader != null)
            {
                owner.pageLoader.setSortType(sortStr);
            }
            if(owner.pageListener != null)
            {
                owner.pageListener.openActivity(owner.pageName, null, owner.pageListener.getCurrentPageId(), owner.pageListener.getCurrentPageName());
            }
        }
        dialog.dismiss();
    }
}
