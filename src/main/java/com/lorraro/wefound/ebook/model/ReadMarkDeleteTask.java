/*
 * The background pass opens the book file through ReaderManager, loads the book's marks into
 * readMarkStore, deletes each given mark from the file's notes and from the store, then clears the
 * store and closes the reader. cancel sets a volatile flag that is checked before each mark, then
 * waits on the same lock that doInBackground holds for its whole body, so it returns only after
 * the mark in progress and the cleanup are done. onPostExecute then dismisses the dialog,
 * refreshes the page if its activity is alive and drops references.
 */
package com.lorraro.wefound.ebook.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.ebook.entity.BookInfo2;
import com.lorraro.wefound.log.AppLog;
import com.lorraro.wefound.reading.BookReader;
import com.lorraro.wefound.reading.ReadMark;
import com.lorraro.wefound.reading.ReadMarkStore;
import com.lorraro.wefound.reading.ReaderManager;
import com.lorraro.wefound.widget.NoSearchProgressDialog;
import com.lorraro.wefound.widget.PageController;

import java.util.List;

/**
 * Deletes the given marks of one book in the background behind a cancelable dialog, then refreshes
 * the page. Marks whose getType differs from markType are skipped, and the result is always
 * null.
 */
public class ReadMarkDeleteTask extends AsyncTask implements DialogInterface.OnCancelListener
{
    Context context;
    /**
     * May be null; marks are then still deleted from the file, but no store is loaded, updated or
     * cleared.
     */
    ReadMarkStore readMarkStore;
    PageController page;
    BookInfo2 bookInfo;
    /**
     * Both selects the marks to delete and names the list used in every store call.
     */
    int markType = 0;
    List marks;
    ProgressDialog progressDialog;
    /**
     * A zero-length array used only as the monitor shared by doInBackground and cancel.
     */
    private byte[] lock = new byte[0];
    /**
     * Volatile because cancel writes it on the UI thread while the worker thread reads it between
     * marks.
     */
    volatile boolean canceled = false;
    
    public ReadMarkDeleteTask(Context context, ReadMarkStore readMarkStore, PageController page, BookInfo2 info, int markType, List marks)
    {
        this.context = context;
        this.readMarkStore = readMarkStore;
        this.page = page;
        this.bookInfo = info;
        this.markType = markType;
        this.marks = marks;
        canceled = false;
        try
        {
            progressDialog = new NoSearchProgressDialog(this.context);
            progressDialog.setOnCancelListener(this);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(this.context.getString(R.string.hint_delete_all));
            progressDialog.show();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // Cleared on failure so finishTask does not touch a dialog that failed to show.
            progressDialog = null;
        }
    }
    
    @Override
    protected Integer doInBackground(Object... params)
    {
        synchronized(lock)
        {
            // Without a context, book, file path or marks nothing is deleted, but onPostExecute
            // still refreshes the page.
            if(context != null && bookInfo != null && bookInfo.filePath != null)
            {
                if(marks != null && marks.size() > 0)
                {
                    BookReader reader = null;
                    try
                    {
                        reader = ReaderManager.getReader(bookInfo.filePath);
                        if(reader != null)
                        {
                            if(reader.open(bookInfo.filePath))
                            {
                                if(readMarkStore != null)
                                {
                                    // 导入书签数据
                                    readMarkStore.bindBook(context, bookInfo.bookId);
                                }
                                                            
                                boolean dataChanged = false;
                                ReadMark curMark;
                                int number = marks.size();
                                
                                for(int i = 0; i < number; i++)
                                {
                                    // 删除过程中检查，用户点击界面上取消时，需要停止删除线程
                                    if(canceled)
                                    {
                                        // Marks after this point are kept; the store is still
                                        // cleared and the reader closed below.
                                        break;
                                    }
                                    
                                    curMark = (ReadMark)marks.get(i);
                                    if(curMark != null)
                                    {
                                        // Once a deletion has reloaded the store, the objects in
                                        // marks may be stale, so each later mark is looked up
                                        // again by uid and skipped if gone; for marks A and B,
                                        // deleting A with index 3 reloads the store, and B is
                                        // found again before its deletion.
                                        if(dataChanged && readMarkStore != null)
                                        {
                                            curMark = readMarkStore.findMark(markType, curMark.getUid());
                                            if(curMark == null)
                                            {
                                                continue;
                                            }
                                        }
                                        if(markType == curMark.getType())
                                        {
                                            // An index of -1 leaves the store as it is.
                                            int index = reader.deleteNote(curMark);
                                            if(index != -1)
                                            {
                                                if(readMarkStore != null)
                                                {
                                                    readMarkStore.deleteMark(markType, curMark.getUid());
                                                    // For index 1 only the mark is removed from the
                                                    // store; any other index replaces the store's list
                                                    // with the notes reloaded from the reader.
                                                    if(index != 1)
                                                    {
                                                        List newMarks = reader.loadNotes(markType);
                                                        readMarkStore.replaceMarks(markType, newMarks);
                                                        dataChanged = true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                
                                if(readMarkStore != null)
                                {
                                    // Runs after a full pass and after a cancel.
                                    readMarkStore.clear();
                                }
                                reader.close();
                            }
                        }
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                        // After an exception the reader is closed and the remaining marks are
                        // left.
                        if(reader != null)
                        {
                            reader.close();
                        }
                    }
                }
            }
        }
        return null;
    }
    
    public void cancel()
    {
        canceled = true;
        // On the UI thread this blocks until the background body releases the lock, which the flag
        // cuts short after the current mark.
        synchronized(lock)
        {
            AppLog.debug("delete canceled.");
        }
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
                if(activity != null && !activity.isFinishing())
                {
                    // The page is refreshed only while its activity exists and is not finishing.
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
                progressDialog.setOnCancelListener(null);
                progressDialog = null;
            }
        }
        catch(Exception ex)
        {
        }
        // readMarkStore and bookInfo are kept; only these references are dropped.
        marks = null;
        page = null;
        context = null;
    }
    
    @Override
    public void onCancel(DialogInterface dialog)
    {
        // The back key reaches here, since the dialog is cancelable.
        this.cancel();
    }
    
    @Override
    protected void onPostExecute(Object result)
    {
        // The result is always null, which the Integer cast passes through.
        finishTask((Integer)result);
    }
}
