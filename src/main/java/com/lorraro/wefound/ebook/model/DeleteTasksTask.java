/*
 * Shows a cancelable progress dialog while DownloadService deletes download tasks, and keeps the
 * background thread waiting until every task it was given has been reported deleted or the user
 * cancels. onTaskDeleted is called once per reported task id; it may remove the local book record,
 * drops the matching task from the list and ends the wait when the list becomes empty. When the
 * wait ends, onPostExecute dismisses the dialog, refreshes the page if its activity is still
 * running, and drops its references. Cancelling the dialog also sends action 10 to
 * DownloadService.
 */
package com.lorraro.wefound.ebook.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.ebook.dal.BookDao;
import com.lorraro.wefound.download.service.DownloadService;
import com.lorraro.wefound.download.task.DownloadTask;
import com.lorraro.wefound.log.AppLog;
import com.lorraro.wefound.widget.NoSearchProgressDialog;
import com.lorraro.wefound.widget.PageController;

import java.util.ArrayList;
import java.util.Iterator;

public class DeleteTasksTask extends AsyncTask implements DialogInterface.OnCancelListener
{
    ProgressDialog progressDialog = null;
    PageController page = null;
    Context context = null;
    ArrayList tasks = null;
    /**
     * Volatile because cancel is called on the UI thread while doInBackground reads the flag on a
     * worker thread.
     */
    volatile boolean canceled = false;

    public DeleteTasksTask(Context context, PageController page, ArrayList tasks)
    {
        this.context = context;
        this.page = page;
        this.tasks = tasks;
        canceled = false;
        try
        {
            // A failure while building or showing the dialog is only logged; the task still runs
            // and deletion reports are still handled.
            progressDialog = new NoSearchProgressDialog(this.context);
            progressDialog.setOnCancelListener(this);
            progressDialog.setCancelable(true);
            // The back key cancels the dialog and so the wait, but a touch outside it does not.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(this.context.getString(R.string.hint_delete_all));
            progressDialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    protected Integer doInBackground(Object... params)
    {
        // The flag is checked every 2 seconds, so the task can finish up to 2 seconds after
        // cancel; an interrupt also ends the wait.
        while(!canceled)
        {
            try
            {
                Thread.sleep(2000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
                break;
            }
        }
        // The result is always null, so finishTask receives null.
        return null;
    }
    
    public void cancel()
    {
        canceled = true;
    }
    
    protected void finishTask(Integer result)
    {
        super.onPostExecute(result);
        try
        {
            if(progressDialog != null)
            {
                progressDialog.dismiss();
            }
        }
        catch(Exception ex)
        {
        }
            
        try
        {
            if(page != null)
            {
                Activity activity = page.getActivity();
                // The page is refreshed only while its activity exists and is not finishing.
                if(activity != null && !activity.isFinishing())
                {
                    page.refresh(true, false);
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        
        try
        {
            if(progressDialog != null)
            {
                // The listener is cleared so the dismissed dialog no longer refers to this task.
                progressDialog.setOnCancelListener(null);
                progressDialog = null;
            }
        }
        catch(Exception ex)
        {
        }
        // After this, tasks is null, so any later onTaskDeleted call goes straight to cancel.
        tasks = null;
        page = null;
        context = null;
    }
    
    public void onTaskDeleted(String taskId, boolean doDeleteLocal)
    {
        try
        {
            // When the list is already null or empty, any report just ends the wait.
            if(tasks != null && tasks.size() > 0)
            {
                // A null id is ignored and the list is left as it is.
                if(taskId == null)
                {
                    return;
                }
                try
                {
                    // The local book record is removed only when the report asks for it; a failure
                    // there is logged and the list is still updated.
                    if(doDeleteLocal && context != null)
                    {
                        BookDao bookDao = new BookDao(context);
                        bookDao.removeLocalBook(taskId);
                    }                    
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }

                DownloadTask tempTask;
                Iterator<DownloadTask> iter = tasks.iterator();
                while(iter.hasNext())
                {
                    tempTask = iter.next();
                    if(tempTask.getTaskId().equalsIgnoreCase(taskId))
                    {
                        // Only the first task whose id matches, ignoring case, is removed, and the
                        // loop stops at once so the iterator is never advanced over the changed
                        // list.
                        tasks.remove(tempTask);
                        break;
                    }
                }
                
                if(tasks.size() == 0)
                {
                    cancel();
                }
            }
            else
            {
                cancel();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            // Any failure ends the wait, so the dialog does not stay open.
            cancel();
        }
    }
    
    @Override
    public void onCancel(DialogInterface dialog)
    {
        try
        {
            if(context != null)
            {
                // The service is sent action 10 before the wait ends, so it learns of the cancel.
                Intent intent = new Intent(context, DownloadService.class);
                Bundle bundle = new Bundle();
                bundle.putInt("action", 10);
                intent.putExtras(bundle);
                AppLog.info("send tasks cancel to delete.");
                context.startService(intent);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        this.cancel();
    }
    
    @Override
    protected void onPostExecute(Object result)
    {
        // The result is null, which the Integer cast passes through.
        finishTask((Integer)result);
    }
}
