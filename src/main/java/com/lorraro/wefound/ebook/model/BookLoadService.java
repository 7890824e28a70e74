/*
 * Runs a background thread with ScanRunnable as soon as the service is created, and posts a
 * status-bar notification whose tap opens an activity chosen by class name. The target activity
 * and its extras live in static fields, so setNotificationData must be called before
 * showNotification for a tap to open anything. Binding returns a LoadBinder, and destroying the
 * service removes the notification.
 */
package com.lorraro.wefound.ebook.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lorraro.cnappwefound.R;

public class BookLoadService extends Service {

	private NotificationManager notificationManager;
	private Runnable scanRunnable = new ScanRunnable(this);
	
	/**
	 * One fixed id, so each new notification replaces the last one and onDestroy can cancel it.
	 */
	private static int notificationId = 1; 
	private static String activityClassName = "";
	private static String activityId = "";
	private static String bookId = "";
	private static String bookName = "";
	
	final void showNotification(int notificationImgId, int notificationTextId){
		
		Notification notif = new Notification(notificationImgId, getText(R.string.statusbar_notification_loadbokk_title), System.currentTimeMillis());
		Intent intent = null;
		try{
			// With the empty default class name this throws, the stack trace is printed, intent
			// stays null and no notification is posted.
			intent = new Intent(this, Class.forName(activityClassName));
		}catch(ClassNotFoundException ex){
			ex.printStackTrace();
		}
		if(intent != null){
			intent.putExtra("activityid", activityId);
			intent.putExtra("id", bookId);
			intent.putExtra("name", bookName);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites its
			// extras with the latest book's data.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notif.setLatestEventInfo(this, getText(R.string.statusbar_notification_loadbokk_title), getText(notificationTextId), contentIntent);
			notificationManager.notify(notificationId, notif);
		}
	}
	
	public static void setNotificationData(String activityClassName, String activityId, String bookId, String bookName){
		BookLoadService.activityClassName = activityClassName;
		BookLoadService.activityId = activityId;
		BookLoadService.bookId = bookId;
		BookLoadService.bookName = bookName;
	}
    
    private final IBinder binder = new LoadBinder(this);

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		
		Thread scanThread = new Thread(null, scanRunnable, "NotifyingService");
		scanThread.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		notificationManager.cancel(notificationId);
	}
}
