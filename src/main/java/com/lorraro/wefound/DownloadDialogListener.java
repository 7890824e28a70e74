/*
 * Handles the upgrade-download prompt, and any button clears WeFoundEnvironment.upgradeRequested.
 * The positive button wraps the pending download task in an UpgradeTask and runs it through a
 * HandledTask that shows the download hint. Any other button, including the cancel code, drops the
 * pending task.
 */
package com.lorraro.wefound;

import android.app.Activity;
import android.content.DialogInterface;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.widget.HandledTask;

/**
 * <p>dialog listener for the upgrade download
 */

class DownloadDialogListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    DownloadDialogListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        WeFoundEnvironment.upgradeRequested = false;
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // upgradeTask and checkTask are shared static fields, so each press replaces the
            // references from any earlier run.
            WeFoundEnvironment.upgradeTask = new UpgradeTask(WeFoundEnvironment.pendingDownloadTask);
            WeFoundEnvironment.checkTask =
                    new HandledTask(activity,
                            WeFoundEnvironment.upgradeTask,
                            true,
                            activity.getResources().getString(R.string.download_hint),
                            false);
            // The empty string is the single parameter passed to the task.
            WeFoundEnvironment.checkTask.execute("");
        } else {
            WeFoundEnvironment.pendingDownloadTask = null;
        }
    }
}
