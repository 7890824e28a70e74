/*
 * Reports a result held in a ValueHolder: Boolean true shows a success toast and goes back one
 * page, while null or false shows an error toast. The value must be a Boolean or null, since any
 * other type fails the cast.
 */
package com.lorraro.wefound.ebook.model;

import com.lorraro.wefound.ui.ToastHelper;
import com.lorraro.wefound.widget.ValueHolder;

class CommentResultRunnable implements Runnable
{
    
    final BookListPresenter owner;
    private final ValueHolder holder;
    
    CommentResultRunnable(BookListPresenter presenter, ValueHolder valueHolder)
    {
        owner = presenter;
        holder = valueHolder;
    }
    
    public void run()
    {
        if(holder.value != null && ((Boolean)holder.value).booleanValue())
        {
            ToastHelper.showToast(owner.activity, "评论已成功发布");
            if(owner.pageListener != null)
            {
                owner.pageListener.goBack(false);
            }
        }
        else
        {
            ToastHelper.showToast(owner.activity, "发生错误，请稍后重试。");
        }
    }
}
