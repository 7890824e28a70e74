/*
 * Shows the current book's reading marks as a list, with a BookmarkController as the base page's
 * book model and a ReadMarkAdapter2 as presenter. The options menu item opens the delete page
 * through the model and is enabled only when the presenter has rows. onResume reloads the current
 * page every time, so the list is rebuilt whenever this page returns to the front.
 */
package com.lorraro.wefound.ui.ebook.reading;

import android.view.Menu;
import android.view.MenuItem;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.ebook.model.BookmarkController;
import com.lorraro.wefound.ebook.widget.BaseBookPage;
import com.lorraro.wefound.reading.widget.ReadMarkAdapter2;

public class ReadMarkListPage
extends BaseBookPage {
	BookmarkController readMarkModel;

	/**
	 * Model and presenter are set before super.initControllers, which builds on them. The model
	 * gets the book id once the controller is set; the marks load in onResume.
	 */
	@Override
	protected void initControllers() {
		this.setListState(0);
		this.setContentLayoutId(R.layout.itemlist_page);
		if (this.getReadMarkModel() == null) {
			this.setReadMarkModel(new BookmarkController());
		}
		if (this.getPresenter() == null) {
			this.setPresenter(new ReadMarkAdapter2(this));
		}
		super.initControllers();
		if (this.pageController != null && this.readMarkModel != null) {
			this.readMarkModel.setBookId(this.pageController.getIntentPageId());
		}
	}

	/**
	 * The same object also becomes the base class's book model.
	 */
	public void setReadMarkModel(BookmarkController bookmarkController) {
		this.readMarkModel = bookmarkController;
		this.setBookModel(bookmarkController);
	}

	@Override
	protected void onPageLoad(String pageId, String pageName) {
	}

	public BookmarkController getReadMarkModel() {
		return this.readMarkModel;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.menu_bookreadmark, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		this.readMarkModel = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		default: {
			return super.onOptionsItemSelected(menuItem);
		}
		case R.id.menuitem_bookreadmark: {
			if (this.readMarkModel != null) {
				this.readMarkModel.showDeletingPage();
			}
			return true;
		}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.menuitem_bookreadmark);
		if (menuItem != null) {
			menuItem.setEnabled(this.presenter != null && this.presenter.getCount() > 0);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.pageTitle != null) {
			// Clears any title set earlier before the list is reloaded.
			this.setPageTitle(null);
		}
		if (this.pageController != null) {
			this.pageController.reloadCurrent();
		}
	}
}
