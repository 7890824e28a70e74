package com.lorraro.wefound.ui.ebook.activity;

import com.lorraro.wefound.ui.actions.BookDownloadPage;
import com.lorraro.wefound.ui.actions.PurchaseMenuPopulator;
import com.lorraro.wefound.ui.actions.WebToolbar;

public class BookWebPage extends BaseBookWebPage {
	@Override
	protected void initControllers() {
		// These parts are set before the base initControllers, whose null checks then keep them.
		setPageController( new PurchaseMenuPopulator());
		setPagePresenter( new WebToolbar());
		setBookModel( new BookDownloadPage());
		super.initControllers();
	}
}
