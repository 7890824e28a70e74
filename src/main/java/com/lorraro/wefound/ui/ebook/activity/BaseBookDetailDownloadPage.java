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
   * Same object as the book model. setBook keeps both references in step.
   */
  private DownloadManagePresenter book;

  @Override
  protected void initControllers()
  {
    setPageKey("page_bookdownloaddetail");
    setTitleRes(R.string.book_lib);
    setListState(1);
    setContentLayoutId(R.layout.item_web_page);
    if (getBook() == null)
      setBook(new DownloadManagePresenter());
    if (getPagePresenter() == null)
      setPagePresenter(new ToolbarPage());
    if (getItemsController() == null)
      setItemsController(new ItemListAdapter(this));
    // The adapter is bound before the base setup runs. An injected presenter is kept.
    if (this.book != null)
      this.book.setItemAdapter(this.itemsController);
    super.initControllers();
  }

  public DownloadManagePresenter getBook()
  {
    return this.book;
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
    // Paused and cleared on destroy. Later lifecycle calls see null and skip.
    if (this.book != null)
    {
      this.book.unbindDownloadService();
      this.book = null;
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
    if (this.book != null)
      this.book.unbindDownloadService();
    super.onPause();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // Resumes after the base onResume, and pauses before the base onPause.
    if (this.book != null)
      this.book.bindDownloadService();
  }

  public void setBook(DownloadManagePresenter presenter)
  {
    this.book = presenter;
    setBookModel(presenter);
  }
}
