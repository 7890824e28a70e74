/*
 * A dialog button listener that ends the activity with RESULT_CANCELED, whatever button was
 * pressed. The other cancelling listeners extend it under their own names.
 */
package com.selrovan.pay.api.android;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 结束支付并返回取消
 */
class CancelListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    CancelListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Set before finish so the caller receives the cancel.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
