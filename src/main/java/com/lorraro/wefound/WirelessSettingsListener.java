/*
 * Opens the system wireless settings on the positive button and dismisses the dialog whichever
 * button was pressed, including the cancel code.
 */
package com.lorraro.wefound;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * <p>show wireless settings screen
 */

class WirelessSettingsListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    WirelessSettingsListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            activity.startActivity(intent);
        }
        // Runs for every which value, so negative and cancel just close the dialog.
        dialog.dismiss();
    }
}
