/*
 * Finishes the top-most activity in the given activity's parent chain on any button, whatever the
 * which value. It does not dismiss the dialog itself.
 */
package com.lorraro.wefound;

import android.app.Activity;
import android.content.DialogInterface;

import com.lorraro.util.ActivityUtils;

/**
 * <p>Any button of the dialog closes the host of the activity
 */

class CloseActivityListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    CloseActivityListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityUtils.getRootActivity(activity).finish();
    }
}
