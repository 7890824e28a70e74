/*
 * Downloads the new APK in the background and then offers it for install. attach must supply a
 * context before doInBackground, which starts an HttpDownloader on the task, waits for it to stop
 * and reports whether its status is 4. handleResult then opens the file with the package-archive
 * type, or shows an error toast. cancel sets the download's status to 5, and detach releases the
 * downloader and clears all state.
 */
package com.lorraro.wefound;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.download.BaseDownloader;
import com.lorraro.wefound.download.HttpDownloader;
import com.lorraro.wefound.download.task.DownloadTask;
import com.lorraro.wefound.ui.ToastHelper;
import com.lorraro.wefound.widget.TaskHandler;

/**
 * <p>Upgrades the app version
 */

public class UpgradeTask implements TaskHandler {
    private Context context;
    private DownloadTask downloadTask;
    private BaseDownloader downloader;
    /**
     * An empty array used only as a monitor, shared by the downloader start and by cancel.
     */
    private byte[] lock = new byte[0];

    public UpgradeTask(DownloadTask task) {
        downloadTask = task;
    }

    @Override
    public Object doInBackground(Object... params) {
        // Stays null when there is no context, and handleResult then treats the run as failed.
        Boolean result = null;

        if (context != null) {
            synchronized (lock) {
                // The downloader is created once and reused if doInBackground runs again.
                if (downloader == null) {
                    downloader = new HttpDownloader(context, null, null);
                }
                downloader.start(downloadTask);
            }

            try {
                // Waits two seconds after the start before blocking in waitForExit. An interrupt
                // is printed and the wait continues.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            downloader.waitForExit();
            // Status 4 counts as success, and any other status gives false.
            result = downloader.getStatus() == 4;
        }

        return result;
    }

    @Override
    public void attach(Context context) {
        this.context = context;
    }

    @Override
    public void detach() {
        if (downloader != null) {
            downloader.release();
            downloader = null;
        }
        downloadTask = null;
        context = null;
    }

    @Override
    public void cancel() {
        // Holding the lock means a cancel cannot run between the downloader's creation and its
        // start.
        synchronized (lock) {
            if (downloader != null && downloadTask != null) {
                downloader.updateStatusByName(
                        downloadTask.getTaskId(),
                        5);
            }
        }
    }

    @Override
    public void handleResult(boolean successfullyFinished, Object result) {
        if (successfullyFinished && context != null) {
            Boolean success = (Boolean) result;
            if (success != null && success) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The APK path comes from downloadTask, so handleResult must run before detach
                // clears it.
                intent.setDataAndType(
                        Uri.parse("file://" + downloadTask.getDest()),
                        "application/vnd.android.package-archive");
                context.startActivity(intent);
            } else {
                ToastHelper.showToast(context, context.getString(R.string.upgrade_error));
            }
        }
    }
}
