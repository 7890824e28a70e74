/*
 * A thin BroadcastReceiver whose behaviour comes entirely from the IntentHandler set on it. The
 * same instance can be pointed at a new handler at any time.
 */
package com.lorraro.wefound.download.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the service's "DownloadTask" and "DownloadTaskDelete" broadcasts and hands each intent
 * to its handler. Nothing happens while no handler is set.
 */
public class DownloadReceiver extends BroadcastReceiver {
	private IntentHandler handler = null;

	/**
	 * Passing null makes the receiver ignore broadcasts again.
	 */
	public void setIntentHandler(IntentHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (handler != null) {
			handler.handleIntent(context, intent);
		}
	}
}
