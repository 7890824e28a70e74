/*
 * Runs a full scan-and-import on the calling thread, with status notifications before and after.
 * After at least one second it broadcasts a refresh request and stops the service.
 */
package com.lorraro.wefound.ebook.model;

import android.content.Intent;

import com.lorraro.cnappwefound.R;

class ScanRunnable implements Runnable
{
    final BookLoadService service;

    ScanRunnable(BookLoadService service)
    {
        this.service = service;
    }

    public void run()
    {
        service.showNotification(R.drawable.icon_import_start, R.string.statusbar_notification_scanstart_message);
        (new BookScanner()).scanAndImport(service.getApplicationContext());
        service.showNotification(R.drawable.icon_import_end, R.string.statusbar_notification_scanend_message);
        try
        {
            // An interrupt only shortens the wait; the broadcast and stopSelf still follow.
            Thread.sleep(1000L);
        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
        }
        Intent intent = new Intent("Broadcast_RefreshPage");
        intent.putExtra("bNeedRefresh", true);
        service.sendBroadcast(intent);
        service.stopSelf();
    }
}
