package com.lorraro.wefound.ui.ebook.reading;

import android.content.DialogInterface;

/**
 * The attached button opens the note editor through the reading view.
 */
class PageRefreshClickListener
implements DialogInterface.OnClickListener {
	final BaseBookReadPage page;

	PageRefreshClickListener(BaseBookReadPage page) {
		this.page = page;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		this.page.readingView.showNoteEditor();
	}
}
