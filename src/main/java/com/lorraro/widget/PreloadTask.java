package com.lorraro.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs backgroundTask off the UI thread and then postExecute on it, with a progress dialog showing
 * name unless silent.
 */
class PreloadTask extends AsyncTask<Void, Void, Void> {
    private final Runnable backgroundTask;
    private final Runnable postExecute;
    private final boolean silent;
    private final Context context;
    private final String name;
    private ProgressDialog dialog;

    PreloadTask(Runnable backgroundTask, Runnable postExecute, boolean silent,
                Context context, String name) {
        this.backgroundTask = backgroundTask;
        this.postExecute = postExecute;
        this.silent = silent;
        this.context = context;
        this.name = name;
    }

    @Override
    protected void onPreExecute() {
        if (!silent) {
            dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
            dialog.setMessage(name);
            dialog.show();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (backgroundTask != null)
            backgroundTask.run();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (postExecute != null)
            postExecute.run();
    }
}
