/*
 * Bound to the main looper, so the download thread can send message 1 and have the percentage
 * shown in the task's dialog on the UI thread.
 */
package com.selrovan.pay.api.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 在界面线程中显示安全支付服务的下载进度
 */
class ProgressHandler extends Handler {

    private final IAppPayService.DownloadTask task;

    ProgressHandler(IAppPayService.DownloadTask task) {
        super(Looper.getMainLooper());
        this.task = task;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1 && task.mDialog != null) {
            // With whole-number sizes, multiplying first keeps the percent: 512 of 2048 bytes
            // gives 51200 / 2048 = 25, where dividing first would give 0.
            task.mDialog.setMessage("已下载 " + (task.downloadedBytes * 100 / task.fileSize) + "%");
        }
    }
}
