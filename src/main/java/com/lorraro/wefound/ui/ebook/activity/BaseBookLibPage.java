/*
 * Shows the local book library as a list, with menu actions for delete, sort, import and search
 * that are all passed to the book model. initControllers sets the page key, title, layout and list
 * state and creates a BookListPresenter and an ItemListAdapter only when none were set, so a
 * subclass can supply its own first. After loading, onPostLoad makes the search button visible and
 * wires it. A long press records the item's description and name and refreshes dialog 0, which
 * onCreateDialog builds from them; other dialog ids go to the base class. On every resume the sort
 * type is cleared and the current page is reloaded.
 */
package com.lorraro.wefound.ui.ebook.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.lorraro.cnappwefound.R;
import com.lorraro.util.DialogHelper;
import com.lorraro.wefound.model.BookInfo2;
import com.lorraro.wefound.ebook.model.BookListPresenter;
import com.lorraro.wefound.ebook.widget.WfItemBookPage;
import com.lorraro.wefound.widget.ItemListAdapter;
import com.lorraro.wefound.widget.PageChangeListener;

/**
 * 书库页面：删除、排序、导入与搜索
 */
public class BaseBookLibPage extends WfItemBookPage implements PageChangeListener {
	private String title;
	/**
	 * Name of the long-pressed item; "" when the pressed position held no item.
	 */
	String itemKey = null;
	
	@Override
	protected void onPostLoad() {
		super.onPostLoad();
		// The button is only shown and wired after the base post-load step has loaded the layout;
		// if the layout lacks it, nothing happens.
		ImageButton button = (ImageButton) findViewById(R.id.btn_search);
		if (button != null) {
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new LibClickListener(this));
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Dialog 0 uses the title set by the last long press, so onItemLongClick has to run before
		// the dialog is refreshed.
		case 0:
			dialog = new AlertDialog.Builder(this)
			.setTitle(title)
			.setItems(R.array.select_dialog_items, new LibDialogClickListener(this))
			.create();
			break;

		default:
			// Dialog ids other than 0 are left to the base page.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_booklibpage, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		// Cleared first, so a position without an item leaves both empty and requests no dialog.
		this.title = "";
		itemKey = "";
		if(itemsController != null){
				BookInfo2 item = (BookInfo2)itemsController.getItem(position);
				if (item != null) {
					title = item.getDescription();
					itemKey = item.getName();
					DialogHelper.refreshDialog(this, 0);
				} 
		}
		return super.onItemLongClick(parent, view, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		//删除
		case R.id.menuitem_delete:
			if (bookModel != null) {
				bookModel.showDeletingPage();
			}
			break;
		//排序
		case R.id.menuitem_sort:
			if (bookModel != null) {
				bookModel.openSortDialog();
			}
			break;
		/** 导入书籍 */
		case R.id.menuitem_import:
			if (bookModel != null) {
				// Import only registers the model's refresh receiver; nothing else happens on this
				// page.
				bookModel.registerRefreshReceiver();
			}
			break;
		//搜索
		case R.id.menuitem_search:
			if (bookModel != null) {
				bookModel.showSearchDialog();
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPageLoad(String url, String text) {
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item;
		item = menu.findItem(R.id.menuitem_delete);
		if (item != null) {
			// Delete and sort are both enabled only when the list has at least one item; a null
			// adapter disables both.
			item.setEnabled(itemsController != null && itemsController.countItems() > 0);
		}
		item = menu.findItem(R.id.menuitem_sort);
		if (item != null) {
			item.setEnabled(itemsController != null && itemsController.countItems() > 0);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (pagePresenter != null) {
			// The sort type is reset to null before reloadCurrent, so the reload does not use a
			// sort chosen earlier.
			pagePresenter.setSortType(null);
		}
		if (pageController != null) {
			pageController.reloadCurrent();
		}
	}
	
	@Override
	public boolean onSearchRequested() {
		// Opens the model's search dialog, then still runs the default search handling.
		if (bookModel != null) {
			bookModel.showSearchDialog();
		}
		return super.onSearchRequested();
	}
	
	@Override
	protected void initControllers() {
		setPageKey("page_lib");
		
		setTitleRes(R.string.book_lib);
		setListState(0);
		setContentLayoutId(R.layout.itemlist_page);
		if(getBookModel()==null){
			setBookModel(new BookListPresenter());
		}
		if (getItemsController() == null) {
			setItemsController(new ItemListAdapter(this));
		}
		super.initControllers();
	}
}
