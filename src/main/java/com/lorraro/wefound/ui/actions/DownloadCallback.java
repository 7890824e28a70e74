/*
 * Relays PayLauncher results to its BookDownloadPage, and both paths need a live activity. A
 * verified signature queues the page's stored book and url for download; a completed payment
 * starts AccessRecordTask on a new thread.
 */
package com.lorraro.wefound.ui.actions;

import com.lorraro.wefound.pay.PayCallback;

class DownloadCallback implements PayCallback {
	final BookDownloadPage page;
	
	DownloadCallback(BookDownloadPage page) {
		this.page = page;
	}

	@Override
	public void onSignVerified(boolean result) {
		if (result && (page.activity != null && !page.activity.isFinishing())) {
			page.addToDownloadQueue(page.book, page.url);
		}
	}

	@Override
	public void onPayCompleted(boolean result) {
		if (result && (page.activity != null && !page.activity.isFinishing())) {
			Thread thread = new Thread(new AccessRecordTask(this));
			thread.start();
		}
	}
}
