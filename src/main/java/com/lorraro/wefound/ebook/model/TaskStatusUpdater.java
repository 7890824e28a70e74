/*
 * Applies one status report (task id, status code, value) to the row keyed by that task id in the
 * presenter's itemAdapter, then redraws. Without an adapter nothing happens. On the
 * "page_bookdownloaddetail" page every status is stored as the row's source text; on other pages
 * the status code picks the change, and codes not handled below leave the list unchanged.
 */
package com.lorraro.wefound.ebook.model;

import com.lorraro.wefound.model.BookInfo2;

class TaskStatusUpdater implements Runnable
{
    final DownloadManagePresenter owner;
    private String taskId;
    private int status;
    private int value;
    
    public TaskStatusUpdater(DownloadManagePresenter presenter, String taskId, int status, int value)
    {
        owner = presenter;
        this.taskId = taskId;
        this.status = status;
        this.value = value;
    }
    
    public void run()
    {
        if(owner.itemAdapter != null)
        {
            // 如果是图书信息页情况，显示下载进度。
            if(owner.pageName != null && owner.pageName.equalsIgnoreCase("page_bookdownloaddetail"))
            {
                BookInfo2 book = (BookInfo2)owner.itemAdapter.getItemByKey(taskId);
                if(book != null)
                {
                    book.setSource(String.valueOf(status));
                    owner.itemAdapter.replaceItem(book);
                    owner.itemAdapter.redraw();
                }
            }
            else
            {
                switch(status)
                {
                    // Status -1 acts only with value -2: removeSingleTask clears the row, the
                    // local book record and the service queue entry, and the row is removed again
                    // here before the redraw.
                    case -1:
                        if(value == -2)
                        {
                            BookInfo2 book = (BookInfo2)owner.itemAdapter.getItemByKey(taskId);
                            if(book != null)
                            {
                                // 清除该任务队列数据与本地数据库设置
                                owner.removeSingleTask(owner.itemAdapter, taskId);
                                owner.itemAdapter.removeItem(taskId);
                                owner.itemAdapter.redraw();
                            }
                        }
                        break;
                    // Only rows already in state 1 or 2 are updated; a value of 0 or more replaces
                    // the source text, so value 45 gives "45", while a negative value keeps the
                    // old text.
                    case 2:
                        BookInfo2 book = (BookInfo2)owner.itemAdapter.getItemByKey(taskId);
                        boolean downloading = owner.isDownloadingState(book);
                        if(book != null && downloading)
                        {
                            book.setPageNumber(2);
                            if(value >= 0)
                            {
                                book.setSource(String.valueOf(value));
                            }
                            owner.itemAdapter.replaceItem(book);
                            owner.itemAdapter.redraw();
                        }
                        break;
                    // Status 3 is set on any row with this key, whatever its current state.
                    case 3:
                        book = (BookInfo2)owner.itemAdapter.getItemByKey(taskId);
                        if(book != null)
                        {
                            book.setPageNumber(3);
                            owner.itemAdapter.replaceItem(book);
                            owner.itemAdapter.redraw();
                        }
                        break;
                    // Status 4 removes the row from the adapter only, without touching the
                    // database or the service.
                    case 4:
                        owner.itemAdapter.removeItem(taskId);
                        owner.itemAdapter.redraw();
                        break;
                }
            }
        }
    }
}
