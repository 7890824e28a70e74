package com.selrovan.pay.api.android;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 没有网络时确认后结束支付，返回取消
 */
class OkListener implements DialogInterface.OnClickListener {

    private final IAppPayService service;

    OkListener(IAppPayService service) {
        this.service = service;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        service.activity.setResult(Activity.RESULT_CANCELED);
        service.activity.finish();
    }
}
