/*
 * When its dialog is cancelled, hides the reading view's menu with hideMenuAndReset(false), the
 * same call PanelHideClickListener makes for a button.
 */
package com.lorraro.wefound.ui.ebook.reading;

import android.content.DialogInterface;

class PanelHideCancelListener
implements DialogInterface.OnCancelListener {
	final BaseBookReadPage page;

	PanelHideCancelListener(BaseBookReadPage page) {
		this.page = page;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		this.page.readingView.hideMenuAndReset(false);
	}
}
