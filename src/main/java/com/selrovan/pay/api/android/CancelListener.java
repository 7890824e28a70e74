package com.selrovan.pay.api.android;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 不安装安全支付服务，结束支付并返回取消
 */
class CancelListener implements DialogInterface.OnClickListener {

    private final PayProxyActivity activity;

    CancelListener(PayProxyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
