package com.lorraro.wefound.ebook.model;

import android.content.Context;

class ThumbnailThread extends Thread {
	final ThumbnailManager manager;
	private Context context;
	
	public ThumbnailThread(ThumbnailManager manager, Context context) {
		super();
		this.manager = manager;
		this.context = null;
		this.context = context;
		// 1 is Thread.MIN_PRIORITY, so regeneration runs at the lowest priority.
		setPriority(1);
	}
	
	public void run() {
		ThumbnailManager.regenerateThumbnails(context);
	}
}
