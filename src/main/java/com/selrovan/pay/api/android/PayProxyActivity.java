/*
 * Acts as the entry activity for a payment. It makes sure the secure payment service app is
 * installed, then forwards the key-value pairs from the pay_url extra to that service and passes
 * its result back to the caller. If the service is missing, it offers to install a copy bundled in
 * assets as secservice. It falls back to IAppPayService's download dialog when the asset is
 * missing, empty or unreadable. After an install has been started, onResume uses freshLaunch and
 * the CONTINUEFLAG preference to ask whether to continue paying.
 */
package com.selrovan.pay.api.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 支付调用代理类
 */
public class PayProxyActivity extends Activity {

    IAppPayService payService;

    public static final String KEY_PAY_URL = "pay_url";

    AlertDialog dialog;

    PreferencesHelper preferences;

    /**
     * True until an install is started from bundled data; onResume only offers to continue once it
     * is false, so the first resume after onCreate shows nothing.
     */
    boolean freshLaunch = true;

    final void ensureServiceInstalled() {
        if (payService.isApkInstall()) {
            startIntent();
        } else {
            try {// 先尝试从SDK的Asset目录复制，没有才下载
                InputStream inputStream = getResources().getAssets().open(
                        "secservice");
                if (inputStream == null) {
                    payService.showInstallDialog();
                    return;
                }

                // available is used as the asset's size, and zero is treated like a missing asset;
                // the open stream and this length are handed to InstallListener for the install
                // step.
                final int len = inputStream.available();
                if (len <= 0) {
                    payService.showInstallDialog();
                    return;
                }

                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("示例安全支付服务")
                        .setMessage(
                                "为保证您的交易安全，请安装示例安全支付服务后进行交易，谢谢！")
                        .setPositiveButton("确定",
                                new InstallListener(this, len, inputStream))
                        .setNegativeButton("取消",
                                new CancelListener(this)).create();
                dialog.show();
            } catch (Exception ex) {
                // Any failure opening the asset, for example when it does not exist, falls back to
                // the download dialog.
                Log.e("xx", "get secservice file failed!");
                payService.showInstallDialog();
            }
        }
    }

    void downloadService() {// 有网络时下载安全支付服务，否则退出
        if (payService.isNetworkAvailable()) {
            payService.doDownload();
            // dialog refers to the prompt built in onResume, which is the only place this field is
            // assigned.
            dialog.dismiss();
        } else {
            Toast.makeText(this, "网络连接失败，请重试...", Toast.LENGTH_LONG).show();
            // Without a network, the caller gets RESULT_CANCELED and this activity closes.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    void installFromData(byte[] data) {// 把安装包写到本应用的文件目录后启动安装，其他应用无法替换它
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(getFilesDir(), "secservice.apk");
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                // 全局可读以便安装程序读取，只有本应用能写入
                FileOutputStream out = openFileOutput(file.getName(), MODE_WORLD_READABLE);
                out.write(data);
                out.flush();
                out.close();
            } catch (Exception ex) {
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            startActivity(intent);
            // Marks that an install was started, so the next onResume shows the continue prompt if
            // CONTINUEFLAG is still set.
            freshLaunch = false;
            preferences.put(IAppPayService.TAG_CONTINUEFLAG, true);
        } else {
            new AlertDialog.Builder(this).setTitle("示例安全支付服务")
                    .setMessage("没有检测到SD卡，请插入SD卡并重试，谢谢！")
                    .setPositiveButton("确定", new NoSdCardListener(this)).create().show();
        }
    }

    private Map getPayParams() {// 解析 pay_url 中的键值对参数
        Intent intent = getIntent();
        Map map = new HashMap();
        if (intent.hasExtra(KEY_PAY_URL)) {
            String keyValues = intent.getStringExtra(KEY_PAY_URL);

            if (keyValues != null && !"".equals(keyValues.trim())) {
                // Example: "a=1&b=2" yields {a=1, b=2}; a key that repeats later overwrites the
                // earlier value in the map.
                String[] paramsArry = keyValues.split("&");
                for (String entryStr : paramsArry) {
                    if (entryStr == "" || entryStr == null) {
                        continue;
                    }
                    String[] entry = entryStr.split("=");
                    // Only pairs with exactly one '=' and a non-empty value are kept: "a=" splits
                    // into one part and "a=b=c" into three, so both are dropped.
                    if (entry.length == 2) {
                        map.put(entry[0], entry[1]);
                    }
                }
            }
        }
        return map;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 is the request code used in startIntent, so only the payment service's result is
        // handled.
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                // RESULT_OK with no data is reported to the caller as a cancellation.
                if (data == null) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    String signValue = data.getStringExtra("signvalue");
                    String resultInfo = data.getStringExtra("resultinfo");
                    Intent intent = new Intent();
                    intent.putExtra("signvalue", signValue);
                    intent.putExtra("resultinfo", resultInfo);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else {
                // Any other result code, including RESULT_CANCELED, is passed through unchanged
                // and without extras.
                this.setResult(resultCode);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payService = new IAppPayService(this);
        preferences = new PreferencesHelper(this, IAppPayService.TAG);
        // Reset on every creation, so a recreated activity does not show the continue prompt on
        // its first resume.
        freshLaunch = true;
        ensureServiceInstalled();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true, so the user cannot leave with back; other
        // keys get the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!freshLaunch) {
            boolean continued = preferences.getBoolean(IAppPayService.TAG_CONTINUEFLAG, false);
            // CONTINUEFLAG is written by DownloadTask or installFromData when an installer is
            // started, and reads as false when absent.
            if (continued) {
                dialog = new AlertDialog.Builder(PayProxyActivity.this).setTitle("示例安全支付服务").setMessage("您还没完成支付，是否前往支付？")
                        .setCancelable(false)
                        .setPositiveButton("确定", new ContinueListener(PayProxyActivity.this))
                        .setNegativeButton("退出", new ExitListener(PayProxyActivity.this))
                        .create();
                dialog.show();
            }
        }
    }

    public void startIntent() {// 服务安装完成后调用
        // Every parsed pay_url pair is copied as a string extra onto the service's pay action,
        // which is then started for a result with request code 200.
        Intent intent = new Intent("android.selrovan.pay.service.pay");
        Map map = getPayParams();
        Set keyset = map.keySet();
        Iterator keySet = keyset.iterator();
        for (; keySet.hasNext();) {
            String key = (String) keySet.next();
            intent.putExtra(key, (String) map.get(key));
        }
        startActivityForResult(intent, 200);
    }
}
