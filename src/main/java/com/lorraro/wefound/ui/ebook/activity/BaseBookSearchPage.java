package com.lorraro.wefound.ui.ebook.activity;

import android.widget.EditText;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.ebook.model.BookListPresenter;
import com.lorraro.wefound.ebook.widget.WfItemBookPage;
import com.lorraro.wefound.widget.ItemListAdapter;

/**
 * Search page whose results come through the book model into the list adapter.
 */
public class BaseBookSearchPage extends WfItemBookPage {
	EditText searchEdit = null;
	String keyword;
	int minLength = 20;
	
	@Override
	protected void onPageLoaded(String url, String text) {
		// A loaded page is reported to the controller as a success.
		if (pageController != null) {
			pageController.onLoadSuccess();
		}
	}
	
	@Override
	protected void setupViews() {
		super.setupViews();
		// The layout must contain search_edit, because the lookup is not checked for null.
		searchEdit = (EditText) findViewById(R.id.search_edit); //搜索框
		searchEdit.addTextChangedListener(new SearchTextWatcher(this));
	}
	
	@Override
	protected void release() {
		openPage("page_search");
		setTitleRes(R.string.info_search);
		setTitleMode(0);
		
		
		if (getBookModel() == null) {
			setBookModel(new BookListPresenter());
		}
		if (getListAdapter() == null) {
			setListAdapter(new ItemListAdapter(this));
		}
		// The layout is set after the model and adapter, just before the base release.
		setContentLayout(R.layout.itemlist_search_page);//加载布局
		super.release();
	}
}
