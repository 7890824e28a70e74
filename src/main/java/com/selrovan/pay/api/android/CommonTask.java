/*
 * Wraps an AsyncTask so that a non-cancelable progress dialog with the given message appears
 * before the work starts and is dismissed when it ends. Subclasses override doInBackground and
 * must call super.onPostExecute to close the dialog.
 */
package com.selrovan.pay.api.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * 通用异步任务类，在执行前创建等待信息，在执行后销毁等待信息
 */
public class CommonTask extends AsyncTask<Void, Void, Void> {

    protected ProgressDialog mDialog;
    private String message;
    private Context context;

    public CommonTask(Context context,String msg) {
        this.context = context;
        this.message = msg;
    }

    @Override
    protected Void doInBackground(Void... params) {

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // mDialog is only assigned in onPreExecute, so this relies on that step having run first.
        mDialog.dismiss();
    }

    @Override
    protected void onPreExecute() {
        mDialog = new ProgressDialog(context);
        mDialog.setMessage(message);
        mDialog.setCancelable(false);
        mDialog.show();
    }

}
