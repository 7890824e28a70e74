/*
 * A cancelling listener for the confirm button shown when there is no network.
 */
package com.selrovan.pay.api.android;

/**
 * 没有网络时确认后结束支付，返回取消
 */
class OkListener extends CancelListener {

    OkListener(IAppPayService service) {
        super(service.activity);
    }
}
