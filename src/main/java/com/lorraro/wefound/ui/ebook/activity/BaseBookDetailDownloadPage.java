/*
 * Item page backed by a DownloadManagePresenter that also serves as the book model. The presenter
 * binds to the download service while the page is resumed, and it unbinds on pause and again on
 * destroy. The menu toggles the download task or shares, and both act on the item at position 0.
 */
package com.lorraro.wefound.ui.ebook.activity;

import android.view.Menu;
import android.view.MenuItem;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.ebook.model.DownloadManagePresenter;
import com.lorraro.wefound.ebook.widget.WfItemBookPage;
import com.lorraro.wefound.ui.actions.ToolbarPage;
import com.lorraro.wefound.widget.ItemListAdapter;

public class BaseBookDetailDownloadPage extends WfItemBookPage
{
  /**
   * Same object as the book model. setPresenter keeps both references in step.
   */
  private DownloadManagePresenter presenter;

  @Override
  protected void initControllers()
  {
    setPageKey("page_bookdownloaddetail");
    setTitleRes(R.string.book_lib);
    setListState(1);
    setContentLayoutId(R.layout.item_web_page);
    // setPresenter also installs the presenter as the book model, so the menu actions reach the
    // same object.
    if (getPresenter() == null)
      setPresenter(new DownloadManagePresenter());
    if (getPagePresenter() == null)
      setPagePresenter(new ToolbarPage());
    if (getItemsController() == null)
      setItemsController(new ItemListAdapter(this));
    // The adapter is handed to the presenter before the base setup runs.
    if (this.presenter != null)
      this.presenter.setItemAdapter(this.itemsController);
    super.initControllers();
  }

  public DownloadManagePresenter getPresenter()
  {
    return this.presenter;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.menu_bookdetaildownloadpage, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy()
  {
    // Unbinds again and drops the presenter, so any later call skips it.
    if (this.presenter != null)
    {
      this.presenter.unbindDownloadService();
      this.presenter = null;
    }
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
    case R.id.menuitem_download:
      if (this.bookModel != null)
        this.bookModel.toggleItemTask(this.itemsController, 0);
      break;
    case R.id.menuitem_share:
      if (this.bookModel != null)
        this.bookModel.shareItem(this.itemsController, 0);
      break;
    default:
      break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause()
  {
    // Unbinding before the base onPause, and binding after the base onResume, limit the binding to
    // the time the page is in the foreground.
    if (this.presenter != null)
      this.presenter.unbindDownloadService();
    super.onPause();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    if (this.presenter != null)
      this.presenter.bindDownloadService();
  }

  public void setPresenter(DownloadManagePresenter presenter)
  {
    this.presenter = presenter;
    setBookModel(presenter);
  }
}
