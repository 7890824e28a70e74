/*
 * Runs a Runnable on an AsyncTask's background thread, then a completion Runnable on the UI
 * thread, optionally behind a progress dialog. The constructor shows the dialog, doInBackground
 * runs the work through runWork, and onPostExecute calls finishWork. finishWork dismisses the
 * dialog unless the task was cancelled, runs onDone and drops the references. Cancelling the
 * dialog sets the cancelled flag and can finish the activity, but the background work keeps
 * running.
 */
package com.lorraro.wefound.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.log.AppLog;

public class RunTask extends AsyncTask implements 
DialogInterface.OnCancelListener{
	
	ProgressDialog progressDialog = null;
	Runnable work = null;
	Runnable onDone = null;
	boolean cancelled = false;
	boolean finishOnCancel = false;
	Activity activity = null;
	
	public RunTask(Activity activity,Runnable work,Runnable onDone,
			boolean showProgress,boolean cancelable,boolean finishOnCancel,String info){ 
		//显示进度提示 
		this.activity = activity;
		this.work = work;
		this.onDone = onDone;
		this.finishOnCancel = finishOnCancel;
		this.cancelled = false;
		// A failure while creating or showing the dialog is printed, and the task continues
		// without a dialog.
		try{
			if(showProgress){
				this.progressDialog = new NoSearchProgressDialog(activity);
				this.progressDialog.setOnCancelListener(this);
				this.progressDialog.setCancelable(cancelable);
				// A null info falls back to the loading string.
				if(info == null)
					this.progressDialog.setMessage(activity.getString(R.string.info_loading));
				else
					this.progressDialog.setMessage(info);
				this.progressDialog.show();
			}
		}catch(Exception ex){
			ex.printStackTrace();
			this.progressDialog = null;
		}
	}	
	
	protected Void runWork(Object... params) {
		AppLog.debug("-------RunTask doInBackground started-----");
	    // Exceptions from the work are printed, so doInBackground returns normally and onDone
	    // still runs.
	    try{
		    if(work!=null)
		    	this.work.run();
	    }catch(Exception ex){
	    	ex.printStackTrace();
	    }

	    AppLog.debug("-------RunTask doInBackground finished-----");
	    return null;
	}
	
	public void cancel(){
		this.cancelled = true;
	}
	
	protected void finishWork(Void result) {
		AppLog.debug("-------RunTask onPostExecute started-----");
		if(!cancelled){
	      try{
	    	  //显示完情况
			  if(progressDialog!=null) 
				  progressDialog.dismiss();
	      }catch(Exception ex){
	    	  ex.printStackTrace();   
	      }
		}
		
		// onDone runs whether or not the task was cancelled.
		if(this.onDone!=null)
			this.onDone.run();		
		
		AppLog.debug("-------RunTask onPostExecute release-----");		
		
		try{
			if(this.progressDialog != null){
				this.progressDialog.setOnCancelListener(null);
				this.progressDialog = null;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		this.work = null;
		this.onDone = null;
		AppLog.debug("-------RunTask onPostExecute finished-----");			
	}	
	
	@Override
	protected Object doInBackground(Object... params) {
		return runWork(params);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.cancel();
		// The activity is finished only when finishOnCancel was set and the activity is not
		// already finishing; errors are printed.
		if(this.finishOnCancel){
			try{
				if(this.activity != null && !this.activity.isFinishing()){
					this.activity.finish();
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}	
	
	@Override
	protected void onPostExecute(Object result) {
		finishWork((Void)result); 
	}


}
