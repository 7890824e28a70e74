/*
 * Runs a TaskHandler's work as an AsyncTask. The handler is attached at construction and its
 * doInBackground runs off the main thread. onPostExecute then dismisses any progress dialog and
 * calls handleResult with whether the task was not cancelled. Finally it detaches the handler and
 * drops every reference. The Activity constructor can show a cancelable progress dialog.
 * Cancelling that dialog marks the task cancelled, tells the handler, and can finish the activity.
 */
package com.lorraro.wefound.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.lorraro.wefound.log.AppLog;

public class HandledTask
  extends AsyncTask
  implements DialogInterface.OnCancelListener
{
  ProgressDialog progressDialog = null;
  Context context = null;
  TaskHandler callback = null;
  /**
   * markCancelled never calls AsyncTask.cancel, so onPostExecute still runs and reports the cancel
   * through handleResult's first argument.
   */
  boolean cancelled = false;
  boolean finishOnCancel = false;
  
  public HandledTask(Activity activity, TaskHandler handler, boolean showDialog, String message, boolean finishActivityOnCancel)
  {
    this.context = activity;
    this.cancelled = false;
    this.callback = handler;
    if (this.callback != null) {
      this.callback.attach(activity);
    }
    // If the dialog cannot be created or shown, the exception is printed and the task runs without
    // a dialog.
    if ((showDialog) && (this.context != null)) {
      try
      {
        // This dialog subclass refuses search requests while it is shown.
        this.progressDialog = new NoSearchProgressDialog(this.context);
        this.finishOnCancel = finishActivityOnCancel;
        this.progressDialog.setOnCancelListener(this);
        this.progressDialog.setCancelable(true);
        this.progressDialog.setMessage(message);
        this.progressDialog.show();
      }
      catch (Exception e)
      {
        e.printStackTrace();
        this.progressDialog = null;
      }
    }
  }
  
  public HandledTask(Context context, TaskHandler handler)
  {
    this.context = context;
    this.cancelled = false;
    this.callback = handler;
    if (this.callback != null) {
      this.callback.attach(this.context);
    }
  }
  
  public void markCancelled()
  {
    this.cancelled = true;
    if (this.callback != null) {
      this.callback.cancel();
    }
  }
  
  @Override
  protected Object doInBackground(Object... params)
  {
    Object result;
    // Exceptions from the handler are printed and become a null result, as does a missing handler,
    // so handleResult cannot tell a failure from a genuine null.
    if (this.callback != null)
    {
      AppLog.debug("-------HandledTask doInBackground started-----");
      try
      {
        result = this.callback.doInBackground(params);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        result = null;
      }
      AppLog.debug("-------HandledTask doInBackground finished-----");
    }
    else
    {
      result = null;
    }
    return result;
  }
  
  @Override
  public void onCancel(DialogInterface dialog)
  {
    markCancelled();
    if ((this.finishOnCancel) && (this.context != null) && (this.context instanceof Activity)) {
      try
      {
        Activity activity = (Activity)this.context;
        // The isFinishing check keeps a second cancel from finishing the activity again.
        if (!activity.isFinishing()) {
          activity.finish();
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
  
  @Override
  protected void onPostExecute(Object result)
  {
    super.onPostExecute(result);
    AppLog.debug("-------HandledTask postExecute started-----");
    try
    {
      if (this.progressDialog != null) {
        this.progressDialog.dismiss();
      }
    }
    catch (Exception ignored) {}
    try
    {
      if (this.callback != null) {
        this.callback.handleResult(!this.cancelled, result);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // The cancel listener is removed only after handleResult has run; the handler is then detached
    // last, so it is still attached while it handles the result.
    try
    {
      if (this.progressDialog != null)
      {
        this.progressDialog.setOnCancelListener(null);
        this.progressDialog = null;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    this.context = null;
    if (this.callback != null)
    {
      this.callback.detach();
      this.callback = null;
    }
    AppLog.debug("-------HandledTask postExecute finished-----");
  }
}
