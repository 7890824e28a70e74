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
     * On the positive button with an item selected, an empty or null keyword deletes the checked
     * marks of the shelf; otherwise the mark with that key is deleted.
     */
    public void onClick(DialogInterface dialog, int which)
    {
        if(which == DialogInterface.BUTTON_POSITIVE && owner.bookShelf != null)
        {
            if(owner.keyword == null || owner.keyword.length() <= 0)
            {
                owner.deleteCheckedMarks(owner.bookShelf);
            }
            else
            {
                owner.deleteMark(owner.bookShelf, owner.keyword);
            }
        }
        // Reset after every button, including negative, so a key is never reused by the next
        // click.
        owner.keyword = "";
    }
}
