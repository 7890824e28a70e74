/*
 * Lets the user check download tasks and delete the checked ones, or delete all of them.
 * initControllers creates a DownloadManagePresenter, also registered as the book model, and an
 * adapter when none exist, runs the base set-up, then registers this page as the adapter's check
 * listener and hands the adapter to the presenter. onPostLoad sets up the delete button as
 * disabled. Item clicks toggle the item's check by name and redraw, and onChanged, run as the
 * check listener and after each load, updates the button from the checked count. The menu offers
 * delete-all through the presenter.
 */
package com.lorraro.wefound.ui.ebook.activity;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.model.BookInfo2;
import com.lorraro.wefound.ebook.model.DownloadManagePresenter;
import com.lorraro.wefound.ebook.widget.WfItemBookPage;
import com.lorraro.wefound.widget.ItemListAdapter;
import com.lorraro.wefound.widget.ChangeListener;

/**
 * 下载删除页面
 */
public class BaseDownloadTaskDeletePage extends WfItemBookPage implements ChangeListener {
	/**
	 * Presenter that is also registered as the book model through setPresenter.
	 */
	DownloadManagePresenter presenter;
	/**
	 * Null until onPostLoad; onChanged does nothing while it is null.
	 */
	private Button deleteButton;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_bookdeletepage, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public void onLoadState(int position) {
		super.onLoadState(position);
		// The delete button label is refreshed after every load.
		this.onChanged();
	}
	
	@Override
	protected void onDestroy() {
		// Only the reference is dropped; no service is unbound here.
		presenter = null;
		super.onDestroy();
	}
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (itemsController != null) {
			BookInfo2 item = (BookInfo2)itemsController.getItem(position);
			if (item != null) {
				// Checks are keyed by the item's name, and redraw makes the new check state
				// visible.
				itemsController.toggle(item.getName());
				itemsController.redraw();
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		//清除所有
		case R.id.menu_item_delete_all:
			if (presenter != null) {
				presenter.confirmDeleteAll();
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item;
		item = menu.findItem(R.id.menu_item_delete_all);
		if (item != null) {
			// Delete-all is enabled only when the list has at least one item; a null adapter
			// disables it.
			item.setEnabled(itemsController != null && itemsController.countItems() > 0);
		}
		return super.onPrepareOptionsMenu(menu);
	};
	
	public void setPresenter(DownloadManagePresenter presenter) {
		this.presenter = presenter;
		// The presenter and the book model become the same object.
		setBookModel(presenter);
	}
	
	@Override
	protected void onPostLoad() {
		super.onPostLoad();
		// The button is used without a null check, so the layout must contain cmd_bar_btn_1; it
		// starts disabled because nothing is checked yet.
		deleteButton = (Button) findViewById(R.id.cmd_bar_btn_1);
		deleteButton.setText(getString(R.string.info_deleting));
		deleteButton.setOnClickListener(new DownloadTaskDeleteClickListener(this));
		deleteButton.setEnabled(false);
	}
	@Override
	public void onChanged() {
		if (deleteButton != null) {
			int count = 0;
			if (itemsController != null) {
				count = itemsController.checkedCount();
			}
			// For example, 3 checked items enable the button with the label "<deleting text>(3)";
			// 0 disables it and restores the plain label.
			if (count > 0) {
				deleteButton.setEnabled(true);
				deleteButton.setText(getString(R.string.info_deleting) + "(" + count + ")");
			} else {
				deleteButton.setEnabled(false);
				deleteButton.setText(getString(R.string.info_deleting));
			}
		}
	}
	
	@Override
	protected void initControllers() {
		setPageKey("page_download_deleting");
		
		setTitleRes(R.string.info_deleting);
		setListState(0);
		setContentLayoutId(R.layout.itemlist_delete_page);
		
		if(getPresenter()==null){
			setPresenter(new DownloadManagePresenter());
		}
		if (getItemsController() == null) {
			setItemsController(new ItemListAdapter(this));
		}
		// The change listener and the presenter's adapter are attached only after the base
		// set-up.
		super.initControllers();
		if (itemsController != null) {
			itemsController.setCheckListener(this);
		}
		if (presenter != null) {
			presenter.setItemAdapter(itemsController);
		}
	}
	
	public DownloadManagePresenter getPresenter() {
		return presenter;
	}
}
