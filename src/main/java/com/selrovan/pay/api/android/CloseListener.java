package com.selrovan.pay.api.android;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 不下载安全支付服务，结束支付并返回取消
 */
class CloseListener implements DialogInterface.OnClickListener {

    private final IAppPayService service;

    CloseListener(IAppPayService service) {
        this.service = service;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        service.activity.setResult(Activity.RESULT_CANCELED);
        service.activity.finish();
    }
}
