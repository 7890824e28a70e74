/*
 * Worker thread built by ThumbnailManager.startThread. Its run performs one regeneration pass
 * using the context it was given.
 */
package com.lorraro.wefound.ebook.model;

import android.content.Context;

class ThumbnailThread extends Thread {
	final ThumbnailManager manager;
	private Context context;
	
	public ThumbnailThread(ThumbnailManager manager, Context context) {
		super();
		this.manager = manager;
		this.context = context;
		// Regeneration runs at the lowest priority.
		setPriority(Thread.MIN_PRIORITY);
	}
	
	public void run() {
		ThumbnailManager.regenerateThumbnails(context);
	}
}
