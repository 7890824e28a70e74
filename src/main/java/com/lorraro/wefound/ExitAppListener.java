/*
 * Finishes the top-most activity of the given activity's parent chain on any button, whatever the
 * which value. It behaves the same as CloseActivityListener.
 */
package com.lorraro.wefound;

import android.app.Activity;
import android.content.DialogInterface;

import com.lorraro.util.ActivityUtils;

/**
 * <p>Finishes the root activity on any button of the dialog.
 */

class ExitAppListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    ExitAppListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityUtils.getRootActivity(activity).finish();
    }
}
