package com.lorraro.wefound.ui.ebook.reading;

import android.content.DialogInterface;

/**
 * Cancelling the dialog, e.g. with back, closes the reading page.
 */
class FinishOnCancelListener implements DialogInterface.OnCancelListener {
	final BaseBookReadPage page;

	FinishOnCancelListener(BaseBookReadPage baseBookReadPage) {
		this.page = baseBookReadPage;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		this.page.finish();
	}
}
