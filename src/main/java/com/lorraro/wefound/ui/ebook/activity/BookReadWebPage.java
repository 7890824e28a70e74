package com.lorraro.wefound.ui.ebook.activity;

import com.lorraro.wefound.ui.actions.BookDownloadPage;
import com.lorraro.wefound.ui.actions.BookMenu;
import com.lorraro.wefound.ui.actions.WebToolbar;

/**
 * 在线阅读
 */
public class BookReadWebPage extends BaseBookReadWebPage {
	@Override
	protected void initControllers() {
		// These parts are set before the base initControllers, whose null checks then keep them.
		setCatalogPage( new BookMenu());
		setPagePresenter( new WebToolbar());
		setBookModel( new BookDownloadPage());
		super.initControllers();
	}
}
