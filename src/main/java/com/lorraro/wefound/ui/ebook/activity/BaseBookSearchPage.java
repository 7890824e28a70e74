/*
 * Local search page that lists matching books under a search box. initControllers creates a
 * BookListPresenter and an ItemListAdapter only when none were set and then sets the search
 * layout. onPostLoad attaches a SearchTextWatcher, given this page, to the box, and each page load
 * is reported to the page controller as a success.
 */
package com.lorraro.wefound.ui.ebook.activity;

import android.widget.EditText;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.ebook.model.BookListPresenter;
import com.lorraro.wefound.ebook.widget.WfItemBookPage;
import com.lorraro.wefound.widget.ItemListAdapter;

public class BaseBookSearchPage extends WfItemBookPage {
	EditText searchEdit = null;
	String keyword;
	int maxLength = 20;
	
	@Override
	protected void onPageLoad(String url, String text) {
		if (pageController != null) {
			// Reported as a success right away, without looking at url or text.
			pageController.onLoadSuccess();
		}
	}
	
	@Override
	protected void onPostLoad() {
		super.onPostLoad();
		searchEdit = (EditText) findViewById(R.id.search_edit); //搜索框
		// The box is used without a null check, so the search layout must contain search_edit.
		searchEdit.addTextChangedListener(new SearchTextWatcher(this));
	}
	
	@Override
	protected void initControllers() {
		setPageKey("page_search");
		setTitleRes(R.string.info_search);
		setListState(0);
		
		
		if (getBookModel() == null) {
			setBookModel(new BookListPresenter());
		}
		if (getItemsController() == null) {
			setItemsController(new ItemListAdapter(this));
		}
		// The layout is set after the model and adapter, just before the base initControllers.
		setContentLayoutId(R.layout.itemlist_search_page);//加载布局
		super.initControllers();
	}
}
