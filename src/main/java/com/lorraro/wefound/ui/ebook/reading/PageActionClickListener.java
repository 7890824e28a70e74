package com.lorraro.wefound.ui.ebook.reading;

import android.content.DialogInterface;

/**
 * Any button of the attached dialog runs performPageAction on the reading view.
 */
class PageActionClickListener
implements DialogInterface.OnClickListener {
	final BaseBookReadPage page;

	PageActionClickListener(BaseBookReadPage baseBookReadPage) {
		this.page = baseBookReadPage;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		this.page.readingView.deleteCurrentMark();
	}
}
