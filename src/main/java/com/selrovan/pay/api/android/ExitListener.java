/*
 * A cancelling listener for the button that declines to continue payment.
 */
package com.selrovan.pay.api.android;

/**
 * 不继续支付，结束支付并返回取消
 */
class ExitListener extends CancelListener {

    ExitListener(PayProxyActivity activity) {
        super(activity);
    }
}
