/*
 * Deletes a list of books on an AsyncTask while a cancellable progress dialog is shown, then
 * refreshes the hosting page. The constructor shows the dialog immediately. doInBackground opens
 * each book's reader, deletes the book and reports its id to the listener. Cancelling the dialog
 * sets a flag that the loop checks before each book. onPostExecute dismisses the dialog, refreshes
 * the host if its activity is not finishing, and drops every reference.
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
import com.lorraro.wefound.reading.ReaderManager;
import com.lorraro.wefound.widget.NoSearchProgressDialog;
import com.lorraro.wefound.widget.PageController;

import java.util.List;

public class DeleteMarksTask  extends AsyncTask implements DialogInterface.OnCancelListener {

	Context context ;
	List items;
	private StringFilter listener;
	
	ProgressDialog progressDialog;
	/**
	 * Volatile because cancel writes it on the UI thread while the background loop reads it.
	 */
	volatile boolean canceled = false;
	PageController host;
	/**
	 * Held for the whole delete loop, so cancel blocks until the loop has seen the flag and left
	 * the lock.
	 */
	private byte []lock = new byte[0];
	
	public DeleteMarksTask(Context context, PageController host, List items, StringFilter listener) {
		this.context = context;
		this.host = host;
		this.items = items;
		this.listener = listener;
		canceled = false;
		try {
			progressDialog = new NoSearchProgressDialog(this.context);
			progressDialog.setOnCancelListener(this);
			progressDialog.setCancelable(true);
			String title = this.context.getString(R.string.hint_delete_all);  
			progressDialog.setMessage(title);
			progressDialog.show();
		} catch(Exception e) {
			e.printStackTrace();
			// If the dialog cannot be shown, the task still runs, just without it.
			progressDialog = null;
		}
	}
				
	@Override
	protected Integer doInBackground(Object... params) {
		synchronized(lock) {
			if(context == null) return null;
			if(items == null) return null;
			if(items.size() <= 0) return null;
			
			int count = items.size();
			for(int i = 0; i < count; i++) {
				if(canceled) break;
				
				// A failing item is skipped; the books after it are still deleted.
				try {
					BookInfo2 book = (BookInfo2)items.get(i);
					
					if(book != null) {
						String filePath = book.filePath;		
						BookReader reader = ReaderManager.getReader(filePath);
						if(reader != null) {
							if(reader.open(filePath)) {
								reader.deleteBook();
								reader.close();
							}
						}
						
						if(listener != null) {
							// The id is reported even when no reader matched or the file failed to
							// open.
							listener.accept(book.bookId);
						}
					}
				} catch(Exception e) {
				}
			}
		}
		return null;
	}
	
	public void cancel() {
		canceled = true;
		synchronized(lock) {
			AppLog.debug("delete canceled.");
		}
	}
	
	protected void finishTask(Integer result) {
		super.onPostExecute(result);
		
		try {
			if(progressDialog != null) progressDialog.dismiss();
		} catch(Exception e) {}
		
		try {
			if(host != null) {
				Activity activity = host.getActivity();
				if(activity != null) {
					if(!activity.isFinishing()) {
						host.refresh(true, false);			
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		try {
			if(progressDialog != null) {
				progressDialog.setOnCancelListener(null);
				progressDialog = null;
			}
		} catch(Exception e) {}
		
		// Dropping these references makes the task single-use.
		items = null;
		host = null;
		context = null;
	}

	@Override
	protected void onPostExecute(Object result) {
		finishTask((Integer)result);
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		cancel();
	}

}
