/*
 * Shows the downloads still in progress, with a dialog of task actions on long press and a delete
 * entry in the options menu. initControllers sets the page key, title, layout and list state,
 * creates a DownloadManagePresenter and an ItemListAdapter when none were set, gives the adapter
 * to the presenter and then runs the base set-up. The presenter is bound to the download service
 * in onResume and unbound in onPause and onDestroy, so the binding follows the page's visibility.
 * A long press stores the item's description and name in title and itemKey and refreshes dialog 0,
 * which onCreateDialog builds from those fields.
 */
package com.lorraro.wefound.ui.ebook.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.lorraro.cnappwefound.R;
import com.lorraro.util.DialogHelper;
import com.lorraro.wefound.model.BookInfo2;
import com.lorraro.wefound.ebook.model.DownloadManagePresenter;
import com.lorraro.wefound.ebook.widget.WfItemBookPage;
import com.lorraro.wefound.widget.ItemListAdapter;

/**
 * Page for downloads in progress. One DownloadManagePresenter is both the page presenter and the
 * book model.
 */
public class BaseBookDownloadingPage extends WfItemBookPage {
	/**
	 * Same object as the book model, because setPresenter registers it as both; onDestroy nulls it
	 * after unbinding, so later callbacks skip it.
	 */
	DownloadManagePresenter presenter;
	private String title;
	/**
	 * Name of the last long-pressed item, reset to "" on each long press and left "" when the
	 * position holds no item.
	 */
	String itemKey = null;
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Dialog 0 is the task dialog, titled with the description stored by onItemLongClick; any
		// other id gives no dialog.
		case 0:
			dialog = new AlertDialog.Builder(this)
			.setTitle(title)
			.setItems(R.array.select_downloadTask_items, new DownloadingDialogClickListener(this))
			.create();
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_bookdownloadingpage, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		if (presenter != null) {
			presenter.unbindDownloadService();
			presenter = null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		// Both fields are cleared first, so a position without an item leaves them empty and no
		// dialog is requested.
		this.title = "";
		itemKey = "";
		if(itemsController!=null){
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
		// Opens the presenter's deleting page; onPrepareOptionsMenu keeps this entry disabled
		// while the list is empty.
		case R.id.menuitem_delete:
			if (presenter != null){
				presenter.showDeletingPage();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPageLoad(String pageId, String pageName) {
	}
	
	@Override
	protected void onPause() {			
		// Together with the bind in onResume, this means the service link is held only while the
		// page is in the foreground.
		if (presenter != null){
			presenter.unbindDownloadService();
		}
		super.onPause();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item;
		item = menu.findItem(R.id.menuitem_delete);
		if (item != null && itemsController != null) {
			// Enabled only when the adapter holds at least one item, so 0 items disables it; with
			// a null adapter the item keeps its current state.
			item.setEnabled(itemsController.countItems() > 0);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (pagePresenter != null) {
			// The sort is set before reloadCurrent so the reload lists downloads by load time.
			pagePresenter.setSortType("sort_by_loadtime");
		}
		if (pageController != null) {
			pageController.reloadCurrent();
		}
		if (presenter != null){
			presenter.bindDownloadService();
		}
	}
	
	@Override
	protected void initControllers() {
		setPageKey("page_download"); 
		
		setTitleRes(R.string.info_download);
		setListState(0);
		setContentLayoutId(R.layout.itemlist_page);
		
		// The presenter is created before the adapter so it can be attached to it. Both exist
		// before super.initControllers().
		if(getPresenter()==null){
			setPresenter(new DownloadManagePresenter());
		}
		if (getItemsController() == null) {
			setItemsController(new ItemListAdapter(this));
		}
		if (presenter != null) {
			// A presenter supplied earlier by a subclass is kept and still receives the adapter
			// here.
			presenter.setItemAdapter(itemsController);
		}
		super.initControllers();
	}
	
	/**
	 * Registering the same object as the book model keeps presenter and bookModel pointing to one
	 * instance.
	 */
	public void setPresenter(DownloadManagePresenter presenter) {
		this.presenter = presenter;
		setBookModel(this.presenter);
	}
	public DownloadManagePresenter getPresenter() {
		return presenter;
	}
}
