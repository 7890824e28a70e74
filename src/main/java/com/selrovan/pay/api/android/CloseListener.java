/*
 * Cancels through the activity the service holds, for the button that declines the download.
 */
package com.selrovan.pay.api.android;

/**
 * 不下载安全支付服务，结束支付并返回取消
 */
class CloseListener extends CancelListener {

    CloseListener(IAppPayService service) {
        super(service.activity);
    }
}
