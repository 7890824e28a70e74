package com.lorraro.wefound.ebook.model;

import android.content.DialogInterface;

class ConfirmClickListener implements android.content.DialogInterface.OnClickListener
{
    
    final BookmarkController owner;
    
    ConfirmClickListener(BookmarkController controller)
    {
        owner = controller;
    }
    
    /**
     * Only the positive button deletes the marks. Other buttons do nothing here.
     */
    public void onClick(DialogInterface dialog, int which)
    {
        if(which == DialogInterface.BUTTON_POSITIVE)
            owner.deleteAllMarks();
    }
}
