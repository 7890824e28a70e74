package com.lorraro.wefound.ui.ebook.reading;

import android.content.DialogInterface;

/**
 * The attached button deletes the selected note through the reading view.
 */
class PageActionClickListener
implements DialogInterface.OnClickListener {
	final BaseBookReadPage page;

	PageActionClickListener(BaseBookReadPage page) {
		this.page = page;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		this.page.readingView.deleteCurrentMark();
	}
}
