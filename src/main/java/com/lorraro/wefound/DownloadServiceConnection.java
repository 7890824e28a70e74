/*
 * Publishes the bound download service into WeFoundEnvironment.downloadServiceHelper when the
 * binding connects and clears it on disconnect. Code that reads that field must expect null before
 * the connection and after the service goes away.
 */
package com.lorraro.wefound;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lorraro.wefound.download.service.ForDownloadServiceStub;
import com.lorraro.wefound.log.AppLog;

/**
 * <p>Connects to the download service
 */

class DownloadServiceConnection implements ServiceConnection {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        AppLog.info("onServiceConnected");
        WeFoundEnvironment.downloadServiceHelper =
                ForDownloadServiceStub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        AppLog.info("service disconnected");
        WeFoundEnvironment.downloadServiceHelper = null;
    }
}
