package com.lorraro.wefound.ui.ebook.activity;

import com.lorraro.wefound.ui.actions.BookDownloadPage;
import com.lorraro.wefound.ui.actions.PurchaseMenuPopulator;
import com.lorraro.wefound.ui.actions.WebToolbar;

public class BookWebPage extends BaseBookWebPage {
	@Override
	protected void release() {
		// These parts are set before the base release, whose null checks then keep them.
		setPrimaryMenu( new PurchaseMenuPopulator());
		setToolbarPage( new WebToolbar());
		setPageMenu( new BookDownloadPage());
		super.release();
	}
}
