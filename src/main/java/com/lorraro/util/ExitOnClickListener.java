/*
 * Ends the app when a dialog button is pressed. It finishes the stored context if that is an
 * Activity; otherwise it ends the process with System.exit(0).
 */
package com.lorraro.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

class ExitOnClickListener implements DialogInterface.OnClickListener {
    private final Context context;

    ExitOnClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        } else {
            System.exit(0);
        }
    }
}
