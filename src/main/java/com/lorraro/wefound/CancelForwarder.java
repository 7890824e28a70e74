/*
 * Turns a dialog cancel into a call on the wrapped click listener with which 10000, so that
 * listener must tell this value apart from button codes.
 */
package com.lorraro.wefound;

import android.content.DialogInterface;

/**
 * <p>forwards a dialog cancel to the click listener.
 */

class CancelForwarder implements DialogInterface.OnCancelListener {
    private final DialogInterface.OnClickListener onClickListener;
    /**
     * The provider is stored here but onCancel never reads it.
     */
    final DefaultDialogProvider provider;

    CancelForwarder(DefaultDialogProvider provider,
                    DialogInterface.OnClickListener onClickListener) {
        this.provider = provider;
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
