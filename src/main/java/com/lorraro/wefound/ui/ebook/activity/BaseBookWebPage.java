/*
 * Generic book web page that shows either a single item or an item list, with a title bar and back
 * navigation through the page controller. initControllers fills in an ActionMenuPopulator, a
 * ToolbarPage, a BookListPresenter and an ItemListAdapter only where none were set, so subclasses
 * can supply their own first. showPage picks the layout from listState, and onPostLoad binds the
 * title bar's back button when the bar is visible. onLoadState copies the controller's current
 * page name into the title view on each load. The back key calls goBack(true) and the title back
 * button calls goBack(false).
 */
package com.lorraro.wefound.ui.ebook.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.ebook.model.BookListPresenter;
import com.lorraro.wefound.ebook.widget.WfItemBookWebPage;
import com.lorraro.wefound.ui.actions.ActionMenuPopulator;
import com.lorraro.wefound.ui.actions.ToolbarPage;
import com.lorraro.wefound.widget.ItemListAdapter;

public class BaseBookWebPage extends WfItemBookWebPage implements View.OnClickListener {
	
	/**
	 * If the controller has a page name, it goes to setPageTitle before pageTitle is shown.
	 */
	@Override
	public void onLoadState(int what) {
		if (pageController != null) {
			String currentName = pageController.getCurrentPageName();
			if (currentName != null) {
				setPageTitle(currentName);
			}
		}
		// The cast is guarded; if page_title is not a TextView, the title is not updated.
		TextView titleView = null;
		try {
			titleView = (TextView) findViewById(R.id.page_title);
		} catch (ClassCastException e) {}
		if (titleView != null) {
			// When the controller has no name, the previous pageTitle is shown again.
			titleView.setText(pageTitle);
		}
		super.onLoadState(what);
	}
	
	@Override
	protected void showPage(String title, String url) {
		// listState 1 loads the single-item layout and anything else loads the list layout. This
		// happens before the base showPage.
		if (listState == 1) {
			setContentLayoutId(R.layout.item_web_page);
		} else {
			setContentLayoutId(R.layout.itemlist_web_page);
		}
		super.showPage(title, url);
	}
	
	@Override
	protected void onPostLoad() {
		super.onPostLoad();
		View titleLayout = findViewById(R.id.page_title_layout);
		// The back button is bound only if the title layout is already visible at this point.
		if (titleLayout != null && titleLayout.getVisibility() == View.VISIBLE) {
			ImageButton btnBack = null;
			try {
				btnBack = (ImageButton) findViewById(R.id.page_back);
			} catch (ClassCastException e) {}
			if (btnBack != null) {
				btnBack.setOnClickListener(this);
			}
		}
	}
	
	public void onBackPressed() {
		// Without a controller, the default back handling runs.
		if (pageController != null) {
			pageController.goBack(true);
		} else {
			super.onBackPressed();
		}
	};
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.page_back:
			if (pageController != null) {
				pageController.goBack(false);
			}
			break;
		}
	}
	
	public boolean onSearchRequested() {
		// Opens the model's search dialog, then still runs the default search handling.
		if (bookModel != null) {
			bookModel.showSearchDialog();
		}
		return super.onSearchRequested();
	}
	
	@Override
	protected void initControllers() {
		setPageKey("page_web");
		
		setTitleRes(R.string.book_store);
		setListState(0);
		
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
