/*
 * Shows a non-cancelable ProgressDialog through the PageUpdateCallback interface. After dismiss
 * the dialog is dropped, so every later call does nothing.
 */
package com.lorraro.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * ProgressDialog wrapped as PageUpdateCallback
 */
class ProgressDialogWrapper implements PageUpdateCallback {
    private ProgressDialog dialog;

    public ProgressDialogWrapper(Context context) {
        dialog = new ProgressDialog(context);
        // The user cannot close the dialog with the back key.
        dialog.setCancelable(false);
    }

    @Override
    public void show() {
        if (dialog != null)
            dialog.show();
    }

    @Override
    public void setMessage(CharSequence message) {
        if (dialog != null)
            dialog.setMessage(message);
    }

    @Override
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the reference makes later show, setMessage and dismiss calls no-ops.
            dialog = null;
        }

    }

}
