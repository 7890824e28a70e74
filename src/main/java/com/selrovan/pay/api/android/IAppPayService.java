package com.selrovan.pay.api.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

/**
 * 支付帮助类
 */
public class IAppPayService {
    public static final String TAG = "IAPPSDK_CONSTANTS";
    public static final String TAG_CONTINUEFLAG = "CONTINUEFLAG";
    File tempFile;

    Activity activity;
    PreferencesHelper preferences;

    public IAppPayService(Activity activity) {
        this.activity = activity;
        preferences = new PreferencesHelper(this.activity, TAG);
    }

    public void delFile(String str) {
        String tempFileName = preferences.getString("tempFileName", "");
        tempFile = new File(tempFileName);
        if (tempFile != null && tempFile.exists()) {
            preferences.remove("tempFileName");
            tempFile.delete();
        }
    }

    public void doDownload() {
        if (isNetworkAvailable()) {
            new IAppPayService$DownloadTask(this).execute();
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle("示例安全支付服务").setMessage("请查测您的网络，再重试!")
                    .setPositiveButton("确定", new OkListener(this))
                    .create().show();
        }
    }

    public boolean isApkInstall() {
        try {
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

}
