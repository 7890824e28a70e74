package com.selrovan.pay.api.android;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 没有SD卡时结束支付，返回取消
 */
class NoSdCardListener implements DialogInterface.OnClickListener {

    private final PayProxyActivity activity;

    NoSdCardListener(PayProxyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
