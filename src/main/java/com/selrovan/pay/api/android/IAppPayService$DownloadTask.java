package com.selrovan.pay.api.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载任务类，负责异步下载安全支付服务
 */
public class IAppPayService$DownloadTask extends CommonTask {

    private String url = "https://mobile.payservice.example/sdk/Android/SecService.apk";

    private IAppPayService service;

    private boolean succeeded = false;

    long fileSize = 536072;

    long downloadedBytes = 0;

    public IAppPayService$DownloadTask(IAppPayService activity) {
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
                service.tempFile = File.createTempFile("yss", ".apk");// 创建一个临时文件
                service.preferences.put("tempFileName", service.tempFile.getPath());

                FileOutputStream out = new FileOutputStream(service.tempFile);
                byte[] b = new byte[128];
                while (true) {
                    int temp = input.read(b);
                    downloadedBytes += temp;
                    if (temp <= 0) {
                        break;
                    }
                    out.write(b, 0, temp);
                    handler.sendMessage(handler.obtainMessage(1));
                }
                succeeded = true;
            }
        } catch (Exception e) {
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
        super.onPostExecute(result);
        if (succeeded) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // 打开下载好的安装包进行安装
            intent.setDataAndType(Uri.fromFile(service.tempFile),"application/vnd.android.package-archive");
            service.activity.startActivity(intent);
            service.preferences.put(IAppPayService.TAG_CONTINUEFLAG, true);
        }
    }

    private Handler handler = new ProgressHandler(this);

}
