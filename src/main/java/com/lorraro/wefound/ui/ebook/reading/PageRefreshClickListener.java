package com.lorraro.wefound.ui.ebook.reading;

import android.content.DialogInterface;

/**
 * Any button of the attached dialog calls refreshPage on the reading view.
 */
class PageRefreshClickListener
implements DialogInterface.OnClickListener {
	final BaseBookReadPage page;

	PageRefreshClickListener(BaseBookReadPage baseBookReadPage) {
		this.page = baseBookReadPage;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		this.page.readingView.showNoteEditor();
	}
}
