package com.selrovan.pay.api.android;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 不继续支付，结束支付并返回取消
 */
class ExitListener implements DialogInterface.OnClickListener {

    private final PayProxyActivity activity;

    ExitListener(PayProxyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
