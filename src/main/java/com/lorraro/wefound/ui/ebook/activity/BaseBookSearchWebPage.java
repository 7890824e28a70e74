/*
 * Online search page with a search box and a search button over a web item list. initControllers
 * fills in an ActionMenuPopulator controller, a ToolbarPage presenter, a BookListPresenter model
 * and an ItemListAdapter only where none were set, then sets the search layout. onPostLoad
 * attaches a SearchWebTextWatcher to the box and a SearchWebClickListener to the button, both
 * given this page. Each page load is reported to the controller as a success.
 */
package com.lorraro.wefound.ui.ebook.activity;

import android.widget.EditText;
import android.widget.ImageButton;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.ebook.model.BookListPresenter;
import com.lorraro.wefound.ebook.widget.WfItemBookWebPage;
import com.lorraro.wefound.ui.actions.ActionMenuPopulator;
import com.lorraro.wefound.ui.actions.ToolbarPage;
import com.lorraro.wefound.widget.ItemListAdapter;

public class BaseBookSearchWebPage extends WfItemBookWebPage {
	EditText searchEdit = null;
	private ImageButton searchButton = null;
	/**
	 * Starts as an empty string rather than null.
	 */
	String keyword = "";
	int maxLength = 20;
			
	@Override
	protected void onPageLoad(String url, String text) {
		// Reported as a success right away, without looking at url or text.
		if (pageController != null) {
			pageController.onLoadSuccess();
		}
	}
	
	@Override
	protected void onPostLoad() {
		super.onPostLoad();

		// Both views are used without null checks, so the layout must contain search_edit and
		// btn_search.
		searchEdit = (EditText) findViewById(R.id.search_edit); // 搜索框
		searchEdit.addTextChangedListener(new SearchWebTextWatcher(this));
		searchButton = (ImageButton) findViewById(R.id.btn_search); // 搜索按钮
		searchButton.setOnClickListener(new SearchWebClickListener(this));
	}
	
	@Override
	protected void initControllers() {
		setPageKey("page_web_search");
		setTitleRes(R.string.info_search);
		setListState(0);

		// The null checks keep any parts a subclass set before calling this method.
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
		// The layout is set last, just before the base initControllers.
		setContentLayoutId(R.layout.itemlist_search_web_page);// 加载布局
		super.initControllers();
	}
}
