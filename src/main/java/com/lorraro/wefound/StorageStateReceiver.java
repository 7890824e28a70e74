/*
 * On each storage broadcast, logs the intent data and has WeFoundEnvironment recompute whether
 * external storage is ready.
 */
package com.lorraro.wefound;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorraro.wefound.log.AppLog;

/**
 * <p>Receives external storage status changed broadcast messages
 */

class StorageStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.info("receive storage state changed message");
        if (intent != null) {
            AppLog.info("Storage: " + intent.getData());
        }

        // The refresh runs even when the intent is null.
        WeFoundEnvironment.refreshExternalStorageReady();
    }
}
