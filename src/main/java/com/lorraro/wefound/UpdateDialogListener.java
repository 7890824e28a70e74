/*
 * Handles the upgrade prompt. The positive button starts the same UpgradeTask flow as
 * DownloadDialogListener. Any other button calls an ActivityManager method found by reflection
 * with the app's package name, then ends the process with System.exit(0).
 */
package com.lorraro.wefound;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.widget.HandledTask;

/**
 * <p>dialog listener for the possible upgrade
 */

class UpdateDialogListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    UpdateDialogListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        WeFoundEnvironment.upgradeRequested = false;

        if (which == DialogInterface.BUTTON_POSITIVE) {
            WeFoundEnvironment.upgradeTask = new UpgradeTask(WeFoundEnvironment.pendingDownloadTask);
            WeFoundEnvironment.checkTask =
                    new HandledTask(activity,
                            WeFoundEnvironment.upgradeTask,
                            true,
                            activity.getResources().getString(R.string.download_hint),
                            false);
            WeFoundEnvironment.checkTask.execute("");
        } else {
            // The method found is cached in WeFoundEnvironment.killProcessMethod, so the lookup
            // runs only while no method has been found yet.
            if (WeFoundEnvironment.killProcessMethod == null) {
                try {
                    // killBackgroundProcesses is tried first, and restartPackage is looked up only
                    // if it is missing. Both take a package name.
                    WeFoundEnvironment.killProcessMethod =
                            ActivityManager.class.getMethod("killBackgroundProcesses", String.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (WeFoundEnvironment.killProcessMethod == null) {
                    try {
                        WeFoundEnvironment.killProcessMethod = ActivityManager.class.getMethod("restartPackage", String.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // If neither method was found, the call is skipped and the process still exits.
            if (WeFoundEnvironment.killProcessMethod != null) {
                try {
                    ActivityManager activityManager =
                            (ActivityManager) WeFoundEnvironment.appContext.getSystemService(Context.ACTIVITY_SERVICE);
                    // Uses the app context, not the activity, for both the service and the package
                    // name. A failed invoke is printed and ignored.
                    WeFoundEnvironment.killProcessMethod.invoke(activityManager, WeFoundEnvironment.appContext.getPackageName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Reached on every non-positive path, so the process ends even when the invoke threw.
            System.exit(0);
        }
    }
}
