/*
 * Online book store page showing a web item list with a visible title bar. initControllers sets
 * the page key, title, layout and list state and fills in a controller, presenter, book model and
 * adapter only when none were set. On each resume the network is checked before reloading: without
 * a network the controller's failure path runs, otherwise the sort type is cleared and the current
 * page reloaded. The search key opens the model's search dialog.
 */
package com.lorraro.wefound.ui.ebook.activity;

import android.view.View;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.WeFoundEnvironment;
import com.lorraro.wefound.ebook.model.BookListPresenter;
import com.lorraro.wefound.ebook.widget.WfItemBookWebPage;
import com.lorraro.wefound.ui.actions.ActionMenuPopulator;
import com.lorraro.wefound.ui.actions.ToolbarPage;
import com.lorraro.wefound.widget.ItemListAdapter;

/**
 * 书城
 */
public class BaseBookStorePage extends WfItemBookWebPage {
	@Override
	protected void onPageLoad(String url, String text) {
	}
	
	@Override
	public boolean onSearchRequested() {
		if (bookModel != null) {
			// Opens the model's search dialog, then still runs the default search handling.
			bookModel.showSearchDialog();
		}
		return super.onSearchRequested();
	}
	
	@Override
	protected void onPostLoad() {
		super.onPostLoad();
		View titleLayout = findViewById(R.id.page_title_layout);
		if (titleLayout != null) {
			titleLayout.setVisibility(View.VISIBLE);
		}
		// The title layout is made visible before customizeTitleBar runs.
		customizeTitleBar();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//判断是否有sim卡
		if (bookModel != null && pageController != null) {
			// Runs only when both the model and the controller exist; with either one null,
			// nothing is checked or reloaded.
			if (!WeFoundEnvironment.ensureNetworkAvailable(this, true)) {
				pageController.onLoadFailure();
			} else {
				if (pagePresenter != null) {
					// The sort type is reset to null before reloadCurrent, so the reload does not
					// use a sort chosen earlier.
					pagePresenter.setSortType(null);
				}
				if (pageController != null) {
					pageController.reloadCurrent();
				}
			}
		}
	}
	
	@Override
	protected void initControllers() {
		setPageKey("page_store");
		
		setTitleRes(R.string.book_store);
		setListState(0);
		setContentLayoutId(R.layout.itemlist_web_page);
		
		if (getPageController() == null) {
			setPageController(new ActionMenuPopulator());
		}
		if (getPagePresenter() == null) {
			setPagePresenter(new ToolbarPage());
		}
		
		if (getBookModel() == null) {
			setBookModel(new BookListPresenter());
		}
		if (getItemsController() == null) {
			setItemsController(new ItemListAdapter(this));
		}
		
		super.initControllers();
	}
}
