/*
 * Pressing continue removes the stored continue flag. If the service reports the package
 * installed, it deletes the temporary file with delFile(null). Either way it then calls
 * ensureServiceInstalled, which decides what follows.
 */
package com.selrovan.pay.api.android;

import android.content.DialogInterface;

/**
 * 安装后继续支付：服务已安装时删除临时安装包并发起支付，否则重新提示安装
 */
class ContinueListener implements DialogInterface.OnClickListener {

    private final PayProxyActivity activity;

    ContinueListener(PayProxyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.preferences.remove(IAppPayService.TAG_CONTINUEFLAG);
        if (activity.payService.isApkInstall()) {
            activity.payService.delFile(null);
        }
        activity.ensureServiceInstalled();
    }
}
