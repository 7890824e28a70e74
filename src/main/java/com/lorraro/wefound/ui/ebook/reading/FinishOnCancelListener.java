/*
 * Closes the reading page when its dialog is cancelled, for example with the back key, rather than
 * through a button.
 */
package com.lorraro.wefound.ui.ebook.reading;

import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener {
	final BaseBookReadPage page;

	FinishOnCancelListener(BaseBookReadPage page) {
		this.page = page;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		this.page.finish();
	}
}
