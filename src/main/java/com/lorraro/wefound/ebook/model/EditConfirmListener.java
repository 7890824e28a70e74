package com.lorraro.wefound.ebook.model;

import android.content.DialogInterface;

class EditConfirmListener implements android.content.DialogInterface.OnClickListener
{
    
    final BookmarkController owner;
    
    EditConfirmListener(BookmarkController controller)
    {
        owner = controller;
    }
    
    /**
     * On the positive button with an item selected, an empty or null selectedKey loads marks for
     * the item; otherwise that mark is deleted.
     */
    public void onClick(DialogInterface dialog, int which)
    {
        if(which == DialogInterface.BUTTON_POSITIVE && owner.selectedItem != null)
        {
            if(owner.selectedKey == null || owner.selectedKey.length() <= 0)
            {
                owner.loadMarksForSelection(owner.selectedItem);
            }
            else
            {
                owner.deleteMark(owner.selectedItem, owner.selectedKey);
            }
        }
        // Reset after every button, including negative, so a key is never reused by the next
        // click.
        owner.selectedKey = "";
    }
}
