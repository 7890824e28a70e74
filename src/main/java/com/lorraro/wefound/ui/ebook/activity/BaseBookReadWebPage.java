/*
 * Online reading page that shows either a book's catalog or a chapter and moves between chapters
 * with catalog, previous and next buttons. A DefaultMenu catalog serves as the page controller,
 * because setCatalogPage registers it, and it gets the item adapter in initControllers. showPage
 * picks the chapter or catalog layout from listState, onPostLoad wires the three buttons, and
 * onLoadDone calls updateControls to show or hide them and to set the title from the controller's
 * current page name. The back key in chapter state, the catalog button and each page load return
 * to the catalog through loadFirst, and a list item click jumps to that position.
 */
package com.lorraro.wefound.ui.ebook.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.ebook.model.BookListPresenter;
import com.lorraro.wefound.ebook.widget.WfItemBookWebPage;
import com.lorraro.wefound.widget.ItemListAdapter;
import com.lorraro.wefound.ui.actions.DefaultMenu;
import com.lorraro.wefound.ui.actions.ToolbarPage;

/**
 * 在线阅读
 */
public class BaseBookReadWebPage extends WfItemBookWebPage implements View.OnClickListener {
	/**
	 * Catalog navigation. setCatalogPage also registers it as the page controller.
	 */
	protected DefaultMenu catalogPage;

	/**
	 * Title taken at the catalog entry; while away from the entry, chapter names are shown after
	 * it as "pageTitle - chapter".
	 */
	String pageTitle = "";
	
	@Override
	protected void showPage(String title, String url) {
		// listState 1 loads the chapter layout and any other value loads the catalog layout. The
		// layout is set before the base showPage runs.
		if (listState == 1) {
			setContentLayoutId(R.layout.book_read_web_chapter_page);
		} else {
			setContentLayoutId(R.layout.book_read_web_catalog_page);
		}
		super.showPage(title, url);
	}
	
	@Override
	public boolean onLoadDone(boolean close) {
		updateControls();
		return close;
	}
	
	@Override
	protected void onPostLoad() {
		super.onPostLoad();
		// Any of the buttons may be missing from the loaded layout, so each one is checked before
		// binding.
		View catalogBtn = findViewById(R.id.bookread_btn_catalog);
		View prevBtn = findViewById(R.id.bookread_btn_prevpage);
		View nextBtn = findViewById(R.id.bookread_btn_nextpage);

		if (catalogBtn != null) {
			catalogBtn.setOnClickListener(this);
		}
		if (prevBtn != null) {
			prevBtn.setOnClickListener(this);
		}
		if (nextBtn != null) {
			nextBtn.setOnClickListener(this);
		}
	}
	
	@Override
	protected void onPageLoad(String url, String text) {
			// When a catalog exists, each page load resets it to its first page.
			if (catalogPage != null) {
				catalogPage.loadFirst();
			}
	}
	
	/**
	 * 控制页面最下面3个控制条
	 */
	protected void updateControls() {
		// With no catalog, the bar and all three buttons are hidden; these views are used without
		// null checks, so the layout must contain them.
		if (catalogPage == null) {
			View ctrlBar = findViewById(R.id.item_menubar);
			View catalogBtn = findViewById(R.id.bookread_btn_catalog);
			View prevBtn = findViewById(R.id.bookread_btn_prevpage);
			View nextBtn = findViewById(R.id.bookread_btn_nextpage);

			catalogBtn.setVisibility(View.GONE);
			prevBtn.setVisibility(View.GONE);
			nextBtn.setVisibility(View.GONE);
			ctrlBar.setVisibility(View.GONE);
		} else {
			// Visibility depends on position. At both start and end only the catalog button shows,
			// at start only catalog and next, at end only catalog and previous, and in between,
			// when not at the entry, all three. For example, chapter 1 of 5 is at start and not at
			// end, so catalog and next show. In between but at the entry, the visibility is left
			// as it was.
			if (catalogPage.isAtStart()) {
				View ctrlBar = findViewById(R.id.item_menubar);
				View catalogBtn = findViewById(R.id.bookread_btn_catalog);
				View prevBtn = findViewById(R.id.bookread_btn_prevpage);
				View nextBtn = findViewById(R.id.bookread_btn_nextpage);

				if (catalogPage.isAtEnd()) {
					catalogBtn.setVisibility(View.VISIBLE);
					prevBtn.setVisibility(View.GONE);
					nextBtn.setVisibility(View.GONE);
					ctrlBar.setVisibility(View.VISIBLE);
				} else {
					catalogBtn.setVisibility(View.VISIBLE);
					prevBtn.setVisibility(View.GONE);
					nextBtn.setVisibility(View.VISIBLE);
					ctrlBar.setVisibility(View.VISIBLE);
				}
			} else {
				if (catalogPage.isAtEnd()) {
					View ctrlBar = findViewById(R.id.item_menubar);
					View catalogBtn = findViewById(R.id.bookread_btn_catalog);
					View prevBtn = findViewById(R.id.bookread_btn_prevpage);
					View nextBtn = findViewById(R.id.bookread_btn_nextpage);

					catalogBtn.setVisibility(View.VISIBLE);
					prevBtn.setVisibility(View.VISIBLE);
					nextBtn.setVisibility(View.GONE);
					ctrlBar.setVisibility(View.VISIBLE);
				} else {
					if (!catalogPage.isAtEntry()) {
						View ctrlBar = findViewById(R.id.item_menubar);
						View catalogBtn = findViewById(R.id.bookread_btn_catalog);
						View prevBtn = findViewById(R.id.bookread_btn_prevpage);
						View nextBtn = findViewById(R.id.bookread_btn_nextpage);

						catalogBtn.setVisibility(View.VISIBLE);
						prevBtn.setVisibility(View.VISIBLE);
						nextBtn.setVisibility(View.VISIBLE);
						ctrlBar.setVisibility(View.VISIBLE);
					}
				}
			}
			// The cast is guarded because page_title may not be a TextView; titleView then stays
			// null and the title is skipped.
			TextView titleView = null;
			try {
				titleView = (TextView) findViewById(R.id.page_title);
			} catch (ClassCastException e) {}
			if (titleView != null) {
				String title = pageController.getCurrentPageName();
				// Away from the entry, pageTitle "Book" and current name "Ch 3" show "Book - Ch
				// 3"; at the entry the current name becomes the new pageTitle, or "" when it is
				// null.
				if (!catalogPage.isAtEntry() && title != null && title.length() > 0) {
					titleView.setText(pageTitle + " - " + title);
				} else {
					pageTitle = (title != null) ? title : "";
					titleView.setText(pageTitle);
				}
			}
		}
	}
	
	/**
	 * 返回键的监听
	 */
	@Override
	public void onBackPressed() {
		// In chapter state (1) back returns to the catalog instead of leaving the page; any other
		// state uses the default back handling.
		if (listState == 1) {
			if (catalogPage != null) {
				catalogPage.loadFirst();
			}
		} else {
			super.onBackPressed();
		}
	};
	
	/**
	 * 下面控制条的监听
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bookread_btn_catalog:
				if (catalogPage != null) {
					catalogPage.loadFirst();
				}
				break;
			case R.id.bookread_btn_prevpage:
				if (catalogPage != null) {
					catalogPage.prev();
				}
				break;
			case R.id.bookread_btn_nextpage:
				 if (catalogPage != null) {
					 catalogPage.next();
				}
				break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		catalogPage = null;
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (catalogPage != null) {
			// The list position is passed straight to the catalog's jumpTo.
			catalogPage.jumpTo(position);
		}
	}
	
	@Override
	protected void initControllers() {
		setPageKey("page_web_bookread");
		
		setTitleRes(R.string.book_store);
		setListState(0);
		
		if (getCatalogPage() == null) {
			// Created only when none was set before, so a subclass can supply its own catalog
			// first.
			setCatalogPage( new DefaultMenu());
		}
		if (getPagePresenter() == null) {
			setPagePresenter( new ToolbarPage());
		}
		if (getBookModel() == null) {
			setBookModel(new BookListPresenter());
		}
		if (getItemsController() == null) {
			setItemsController(new ItemListAdapter(this));
		}
		// The catalog gets the adapter once both exist, before the base initControllers.
		if (catalogPage != null) {
			catalogPage.setAdapter( this.itemsController);
		}
		
		super.initControllers();
	}
	
	/**
	 * The catalog is also registered as the page controller.
	 */
	public void setCatalogPage(DefaultMenu catalogPage) {
		// Setting the catalog also replaces the page controller, so both fields refer to the same
		// object.
		this.catalogPage = catalogPage;
		setPageController(this.catalogPage);
	}
	
	public DefaultMenu getCatalogPage() {
		return catalogPage;
	}
}
