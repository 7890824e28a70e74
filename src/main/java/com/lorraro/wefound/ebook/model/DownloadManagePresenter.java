/*
 * Runs the download management page on top of BookListPresenter. Deleting all or the checked tasks
 * follows one path: a DownloadReceiver for "DownloadTask" and "DownloadTaskDelete" broadcasts is
 * registered once, a new DeleteTasksTask replaces any running one, and DownloadService is started
 * with action 9 and the task list. handleIntent then passes each "DownloadTaskDelete" report to
 * that task, which ends its wait once all tasks are reported. A single task is instead removed at
 * once from the adapter and the local database, with action 6 sent to the service.
 * bindDownloadService and unbindDownloadService register and clear the service callback.
 */
package com.lorraro.wefound.ebook.model;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;

import com.lorraro.wefound.WeFoundEnvironment;
import com.lorraro.wefound.ui.DialogHelper;
import com.lorraro.wefound.model.BookInfo2;
import com.lorraro.wefound.download.service.DownloadCallback;
import com.lorraro.wefound.download.service.DownloadReceiver;
import com.lorraro.wefound.download.service.DownloadService;
import com.lorraro.wefound.download.task.DownloadTask;
import com.lorraro.wefound.download.task.TaskDao;
import com.lorraro.wefound.ebook.dal.BookDao;
import com.lorraro.wefound.log.AppLog;
import com.lorraro.wefound.widget.CheckableListAdapter;
import com.lorraro.wefound.widget.ItemListAdapter;
import com.lorraro.wefound.widget.ListDataSource;
import com.lorraro.wefound.widget.LoadMoreAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DownloadManagePresenter extends BookListPresenter
{
    /**
     * Set through setItemAdapter; the confirm methods act only on this adapter, and
     * TaskStatusUpdater updates its rows.
     */
    ItemListAdapter itemAdapter;
    /**
     * Becomes true only when a service helper existed at bind time, and decides whether
     * unbindDownloadService calls clearAll.
     */
    private boolean bound = false;
    /**
     * The delete task that currently receives deletion reports; a newer delete cancels the older
     * one first.
     */
    private DeleteTasksTask deleteTasksTask = null;
    
    void deleteAllTasks(LoadMoreAdapter adapter)
    {
        TaskDao taskDao = new TaskDao(activity);
        // With no stored tasks nothing happens: no dialog, no receiver, no service request.
        LinkedList tasks = taskDao.getAllTasks();
        if(tasks != null && tasks.size() > 0)
        {
            ArrayList taskList = new ArrayList(tasks);
            // The receiver is created and registered only when none exists, so repeated deletes
            // reuse one receiver.
            if(downloadReceiver == null)
            {
                downloadReceiver = new DownloadReceiver();
                downloadReceiver.setIntentHandler(this);
                IntentFilter filter = new IntentFilter();
                filter.addAction("DownloadTask");
                filter.addAction("DownloadTaskDelete");
                activity.registerReceiver(downloadReceiver, filter);
            }
            
            // Cancelling the previous task ends its wait loop, after which its own onPostExecute
            // dismisses its dialog.
            if(deleteTasksTask != null)
            {
                deleteTasksTask.cancel();
            }
            // The field is set before the service is started, so handleIntent can pass the very
            // first deletion report to this task.
            deleteTasksTask = new DeleteTasksTask(activity, pageListener, taskList);
            deleteTasksTask.execute();
            
            Intent intent = new Intent(activity, DownloadService.class);
            Bundle bundle = new Bundle();
            bundle.putInt("action", 9);
            bundle.putParcelableArrayList("tasks", taskList);
            intent.putExtras(bundle);
            AppLog.info(String.format("send tasks about to delete, num is %d", taskList.size()));
            activity.startService(intent);
        }
    }
    
    /**
     * Removes one task at once without a progress dialog: the adapter row, the local book record,
     * and the service queue entry through action 6. Nothing happens when adapter is null or no
     * stored task has this id.
     */
    void removeSingleTask(LoadMoreAdapter adapter, String taskId)
    {
        if(adapter != null)
        {
            TaskDao taskDao = new TaskDao(activity);
            DownloadTask task = taskDao.findTaskById(taskId);
            
            if(task != null)
            {
                BookDao bookDao = new BookDao(activity);
                adapter.removeItem(taskId);
                // 删除本地数据库信息
                bookDao.removeLocalBook(taskId);
                
                // 清除该任务队列信息
                Intent intent = new Intent(activity, DownloadService.class);
                Bundle bundle = new Bundle();
                bundle.putInt("action", 6);
                bundle.putParcelable("task", task);
                intent.putExtras(bundle);
                activity.startService(intent);
            }
        }
    }
    
    void deleteCheckedTasks(LoadMoreAdapter adapter)
    {
        if(adapter != null)
        {
            TaskDao taskDao = new TaskDao(activity);
            // The checked keys are task ids; ids with no stored task are skipped, and if none is
            // found nothing is sent.
            List checkedIds = adapter.getCheckedKeys();
            if(checkedIds == null || checkedIds.size() == 0)
            {
                return;
            }
            
            DownloadTask task;
            ArrayList taskList = new ArrayList();
            Iterator iter = checkedIds.iterator();
            while(iter.hasNext())
            {
                task = taskDao.findTaskById((String)iter.next());
                if(task != null)
                {
                    taskList.add(task);
                }
            }

            if(taskList != null && taskList.size() > 0)
            {
                if(downloadReceiver == null)
                {
                    downloadReceiver = new DownloadReceiver();
                    downloadReceiver.setIntentHandler(this);
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("DownloadTask");
                    filter.addAction("DownloadTaskDelete");
                    activity.registerReceiver(downloadReceiver, filter);
                }
                
                if(deleteTasksTask != null)
                {
                    deleteTasksTask.cancel();
                }
                deleteTasksTask = new DeleteTasksTask(activity, pageListener, taskList);
                deleteTasksTask.execute();
                
                Intent intent = new Intent(activity, DownloadService.class);
                Bundle bundle = new Bundle();
                bundle.putInt("action", 9);
                bundle.putParcelableArrayList("tasks", taskList);
                intent.putExtras(bundle);
                AppLog.info(String.format("send tasks about to delete, num is %d", taskList.size()));
                activity.startService(intent);
            }
        }
    }
    
    // 是否正在下载或准备下载中的状态
    boolean isDownloadingState(BookInfo2 book)
    {
        boolean downloading = false;
        if(book != null)
        {
            int state = book.getPageNumber(); 
            // The page number holds the task state, and only 1 or 2 counts as downloading; for
            // example a book at state 3 gives false, and a null book gives false.
            downloading = (state == 2 || state == 1);
        }
        return downloading;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.lorraro.wefound.ebook.model.BookListPresenter#createDialog(int)
     */
    @Override
    public Dialog createDialog(int id)
    {
        // No dialog ids of its own; every id goes to the parent.
        return super.createDialog(id);
    }

    @Override
    public void release()
    {
        // The pending delete is cancelled so its wait loop ends before the parent releases the
        // rest.
        if(deleteTasksTask != null)
        {
            deleteTasksTask.cancel();
            deleteTasksTask = null;
        }
        itemAdapter = null;
        super.release();
    }
    
    @Override
    public void handleIntent(Context context, Intent intent)
    {
        // The parent sees every intent first; only "DownloadTaskDelete" with a non-null "taskid"
        // extra is handled here.
        super.handleIntent(context, intent);
        if(intent != null)
        {
            String action = intent.getAction();
            if(action != null && action.equalsIgnoreCase("DownloadTaskDelete"))
            {
                String taskId = intent.getStringExtra("taskid");
                if(taskId != null)
                {
                    // A missing "result" extra counts as false, so the local book record is kept.
                    boolean doDeleteLocal = intent.getBooleanExtra("result", false);
                    // Reports that arrive when no delete task exists are dropped.
                    if(deleteTasksTask != null)
                    {
                        deleteTasksTask.onTaskDeleted(taskId, doDeleteLocal);
                    }
                }
            }
        }
    }

    @Override
    protected void openBookDetail(BookInfo2 book)
    {
        if(book != null && pageListener != null)
        {
            // Opens the download detail page titled with the book's display name and description.
            pageListener.openActivity("page_bookdownloaddetail", null, book.getDisplayName(), book.getDescriptionOrItem());
        }
    }
    
    @Override
    public void confirmDeleteChecked(CheckableListAdapter adapter)
    {
        // The keyword is reset, and dialog 206 opens only for this presenter's own adapter with at
        // least one checked row.
        keyword = "";
        if(adapter == itemAdapter && adapter != null)
        {
            if(adapter.checkedCount() > 0)
            {
                DialogHelper.showDialog(activity, 206, deleteConfirmListener, null);
            }
        }
    }
    
    @Override
    public void confirmDeleteByKey(CheckableListAdapter adapter, String keyword)
    {
        // For any other adapter, no dialog opens and the keyword is reset.
        if(adapter == itemAdapter)
        {
            this.keyword = keyword;
            DialogHelper.showDialog(activity, 206, deleteConfirmListener, null);
        }
        else
        {
            this.keyword = "";
        }
    }

    public void setItemAdapter(ItemListAdapter itemAdapter)
    {
        this.itemAdapter = itemAdapter;
    }
    
    /**
     * Starts or pauses the task of the keyed row of the downloading list, whose page number holds
     * the task status.
     */
    public void toggleTaskByKey(ListDataSource source, String key)
    {
        if(source != null)
        {
            // A null source or a row that is not a BookInfo2 is ignored.
            Object obj = source.getItemByKey(key);
            if(obj instanceof BookInfo2)
            {
                onItemAction((BookInfo2)obj, true);
            }
        }
    }
    
    @Override
    protected void openPageByType(String sourceName, BookInfo2 book)
    {
        if(book != null)
        {
            // sourceName must be non-null; "page_download" opens the download detail page and any
            // other name goes to the parent.
            if(sourceName.equalsIgnoreCase("page_download"))
            {
                pageListener.openActivity("page_bookdownloaddetail", null, book.getDisplayName(), book.getDescriptionOrItem());
            }
            else
            {
                super.openPageByType(sourceName, book);
            }
        }
    }

    @Override
    public void showDeletingPage()
    {
        if(pageListener != null)
        {
            // Opens the page that shows deletion in progress, without extra data.
            pageListener.openActivity("page_download_deleting", null, null, null);
        }
    }

    @Override
    public void confirmDeleteAll()
    {
        // Opens confirm dialog 208 with an empty keyword; deleteAllListener handles its buttons.
        keyword = "";
        DialogHelper.showDialog(activity, 208, deleteAllListener, null);
    }

    public void bindDownloadService()
    {
        // bound becomes true even when registerCallback throws RemoteException.
        if(WeFoundEnvironment.downloadServiceHelper != null)
        {
            try
            {
                WeFoundEnvironment.downloadServiceHelper.registerCallback(downloadCallback);
            }
            catch(RemoteException ex)
            {
                ex.printStackTrace();
            }
            bound = true;
        }
    }
    
    public void unbindDownloadService()
    {
        // clearAll is called only after a bind; bound is reset either way.
        if(bound)
        {
            if(WeFoundEnvironment.downloadServiceHelper != null)
            {
                try
                {
                    WeFoundEnvironment.downloadServiceHelper.clearAll();
                }
                catch(RemoteException ex)
                {
                    ex.printStackTrace();
                }
            }   
        }
        bound = false;
    }

    /**
     * The callback handed to the service helper by bindDownloadService.
     */
    DownloadCallback downloadCallback = new DownloadEventAdapter(this);

    /**
     * Handles the buttons of confirm dialog 206.
     */
    private DialogInterface.OnClickListener deleteConfirmListener = new DeleteConfirmClickListener(this);

    /**
     * Handles the buttons of confirm dialog 208.
     */
    private DialogInterface.OnClickListener deleteAllListener = new DeleteMarkClickListener(this);
}
