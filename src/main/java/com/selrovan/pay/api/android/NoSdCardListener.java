/*
 * A cancelling listener for the dialog shown when no SD card is present.
 */
package com.selrovan.pay.api.android;

/**
 * 没有SD卡时结束支付，返回取消
 */
class NoSdCardListener extends CancelListener {

    NoSdCardListener(PayProxyActivity activity) {
        super(activity);
    }
}
