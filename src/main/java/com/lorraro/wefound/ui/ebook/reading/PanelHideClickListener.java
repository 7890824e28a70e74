/*
 * Any button press on its dialog hides the reading view's menu with hideMenuAndReset(false),
 * matching the cancel case in PanelHideCancelListener.
 */
package com.lorraro.wefound.ui.ebook.reading;

import android.content.DialogInterface;

class PanelHideClickListener
implements DialogInterface.OnClickListener {
	final BaseBookReadPage page;

	PanelHideClickListener(BaseBookReadPage page) {
		this.page = page;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		this.page.readingView.hideMenuAndReset(false);
	}
}
