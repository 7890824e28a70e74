/*
 * Records the answer to the EULA dialog. The positive button marks the EULA accepted, saves
 * whether to prompt again, dismisses the dialog and runs the optional onAccepted callback. Any
 * other button, including the cancel code 10000, dismisses the dialog and finishes the top-most
 * activity.
 */
package com.lorraro.wefound;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.lorraro.util.ActivityUtils;

/**
 * <p>Listener to capture user's confirmation for the EULA
 */

class EulaConfirmListener implements DialogInterface.OnClickListener {
    private final SharedPreferences preferences;
    private final Activity activity;
    private final Runnable onAccepted;

    EulaConfirmListener(SharedPreferences preferences, Runnable onAccepted, Activity activity) {
        this.preferences = preferences;
        this.onAccepted = onAccepted;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            WeFoundEnvironment.isEulaAccepted = true;
            // Saves the current eulaPromptEnabled under "eula_prompt", so the checkbox state at
            // confirm time decides later prompts. commit writes synchronously.
            preferences.edit()
                    .putBoolean(
                            "eula_prompt",
                            WeFoundEnvironment.eulaPromptEnabled)
                    .commit();
            dialog.dismiss();
            if (onAccepted != null) {
                onAccepted.run();
            }
        } else {
            dialog.dismiss();
            ActivityUtils.getRootActivity(activity).finish();
        }
    }
}
