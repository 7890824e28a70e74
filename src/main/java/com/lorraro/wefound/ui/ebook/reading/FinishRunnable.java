/*
 * Releases the reading view first, then finishes its page.
 */
package com.lorraro.wefound.ui.ebook.reading;

class FinishRunnable
implements Runnable {
	final BaseBookReadPage page;

	FinishRunnable(BaseBookReadPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		this.page.readingView.release();
		this.page.finish();
	}
}
