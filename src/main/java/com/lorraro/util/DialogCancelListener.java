/*
 * Turns a dialog cancel into a call on the wrapped click listener with which set to 10000. One
 * OnClickListener can then handle both button presses and cancels.
 */
package com.lorraro.util;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    private final DialogInterface.OnClickListener onClickListener;

    DialogCancelListener(DialogInterface.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With a null listener, a cancel does nothing.
        if (onClickListener != null) {
            // 10000 marks a cancel rather than a button press
            onClickListener.onClick(dialog, 10000);
        }
    }
}
