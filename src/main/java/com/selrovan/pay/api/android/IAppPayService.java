/*
 * Checks for, downloads and launches the installer of a separate secure payment service app on
 * behalf of an Activity. doDownload starts a DownloadTask only when a network is available. The
 * task streams the APK into a temp file and records its path under tempFileName in the shared
 * preferences so that delFile can remove it later. On success it opens the package installer and
 * sets CONTINUEFLAG so the payment flow can resume. Dialog buttons are routed to listener classes
 * that receive this service.
 */
package com.selrovan.pay.api.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 支付帮助类
 */
public class IAppPayService {
    public static final String TAG = "IAPPSDK_CONSTANTS";
    public static final String TAG_CONTINUEFLAG = "CONTINUEFLAG";
    /**
     * Shared with DownloadTask, which sets it when a download starts; delFile replaces it with the
     * file whose path is stored in preferences.
     */
    File tempFile;

    Activity activity;
    PreferencesHelper preferences;

    public IAppPayService(Activity activity) {
        this.activity = activity;
        // Preferences are opened under TAG, and PayProxyActivity opens the same TAG, so both see
        // tempFileName and CONTINUEFLAG.
        preferences = new PreferencesHelper(this.activity, TAG);
    }

    public void delFile(String str) {
        // An empty stored path gives a File that does not exist, so nothing is removed when no
        // download has been recorded.
        String tempFileName = preferences.getString("tempFileName", "");
        tempFile = new File(tempFileName);
        if (tempFile != null && tempFile.exists()) {
            preferences.remove("tempFileName");
            tempFile.delete();
        }
    }

    public void doDownload() {
        if (isNetworkAvailable()) {
            new DownloadTask(this).execute();
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle("示例安全支付服务").setMessage("请查测您的网络，再重试!")
                    .setPositiveButton("确定", new OkListener(this))
                    .create().show();
        }
    }

    public boolean isApkInstall() {
        try {
            // A NameNotFoundException means the package is absent; GET_UNINSTALLED_PACKAGES also
            // counts packages that were uninstalled but kept their data.
            activity.getPackageManager().getApplicationInfo(
                    "com.selrovan.pay.mobile.appchinasecservice",
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = cm.getActiveNetworkInfo();
        // Having no active network, or one that is not available, counts as offline.
        if (networkinfo == null || !networkinfo.isAvailable()) {
            return false;
        }
        return true;
    }

    public void showInstallDialog() {
        new AlertDialog.Builder(activity)
                .setTitle("示例安全支付服务")
                .setMessage("为保证您的交易安全，请下载并安装示例安全支付服务后进行交易，谢谢！")
                .setPositiveButton("下载 ", new DownloadListener(this))
                .setNegativeButton("关闭", new CloseListener(this))
                .create()
                .show();
    }

    /**
     * 下载任务类，负责异步下载安全支付服务
     */
    public static class DownloadTask extends CommonTask {

        private String url = "https://mobile.payservice.example/sdk/Android/SecService.apk";

        private IAppPayService service;

        /**
         * Written on the background thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground returns.
         */
        private boolean succeeded = false;

        long fileSize = 536072;

        /**
         * Running total of bytes written, increased once per chunk so the progress handler can
         * report it.
         */
        long downloadedBytes = 0;

        public DownloadTask(IAppPayService activity) {
            super(activity.activity,"已下载 0%");
            this.service = activity;
        }

        @Override
        protected Void doInBackground(Void... params) {
            InputStream input = null;
            try {
                URLConnection conn = new URL(url).openConnection();
                conn.connect();

                input = conn.getInputStream();
                if (input == null) {
                    throw new RuntimeException("stream is null");
                } else {
                    // The path is stored before any bytes are written, so delFile can still find a
                    // partly written file if the copy fails.
                    service.tempFile = File.createTempFile("yss", ".apk");// 创建一个临时文件
                    service.preferences.put("tempFileName", service.tempFile.getPath());

                    FileOutputStream out = new FileOutputStream(service.tempFile);
                    byte[] b = new byte[128];
                    // Reads 128-byte chunks until read returns -1 at end of stream; a zero return
                    // also ends the loop.
                    while (true) {
                        int temp = input.read(b);
                        if (temp <= 0) {
                            break;
                        }
                        downloadedBytes += temp;
                        out.write(b, 0, temp);
                        // One progress message with what set to 1 is posted per chunk, for example
                        // 1000 messages for a 128000-byte file.
                        handler.sendMessage(handler.obtainMessage(1));
                    }
                    out.close();
                    succeeded = true;
                }
            } catch (Exception e) {
                // Any failure, including connection or file errors, leaves succeeded false, so
                // onPostExecute does not launch the installer.
                succeeded = false;
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        // Ignored
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The superclass dismisses the progress dialog whether or not the download succeeded.
            super.onPostExecute(result);
            if (succeeded) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // 打开下载好的安装包进行安装
                intent.setDataAndType(Uri.fromFile(service.tempFile),"application/vnd.android.package-archive");
                service.activity.startActivity(intent);
                // Set after the installer starts, so PayProxyActivity can offer to resume payment
                // when it is shown again.
                service.preferences.put(IAppPayService.TAG_CONTINUEFLAG, true);
            }
        }

        /**
         * Initialised with the other instance fields before the constructor body runs, so it
         * exists before execute is called.
         */
        private Handler handler = new ProgressHandler(this);

    }
}
