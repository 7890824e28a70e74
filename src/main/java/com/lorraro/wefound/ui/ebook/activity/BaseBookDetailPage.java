package com.lorraro.wefound.ui.ebook.activity;

import android.view.Menu;
import android.view.MenuItem;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.ebook.model.BookListPresenter;
import com.lorraro.wefound.ebook.widget.WfItemBookPage;
import com.lorraro.wefound.ui.actions.ToolbarPage;
import com.lorraro.wefound.widget.ItemListAdapter;

public class BaseBookDetailPage extends WfItemBookPage
{
  @Override
  protected void setupPage()
  {
    setPageName("page_bookdetail");
    setPageTitle(R.string.book_lib);
    setPageType(1);
    setPageLayout(R.layout.item_web_page);
    // Defaults are created only for parts not set before the base setup runs.
    if (getBookModel() == null)
      setBookModel(new BookListPresenter());
    if (getToolbarPage() == null)
      setToolbarPage(new ToolbarPage());
    if (getListAdapter() == null)
      setListAdapter(new ItemListAdapter(this));
    super.setupPage();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu paramMenu)
  {
    getMenuInflater().inflate(R.menu.menu_bookdetailpage, paramMenu);
    return super.onCreateOptionsMenu(paramMenu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    // Both actions work on position 0 of the list adapter. The base handler still runs afterwards.
    switch (paramMenuItem.getItemId())
    {
    case R.id.menuitem_share:
      if (this.bookModel != null)
        this.bookModel.share(this.itemAdapter, 0);
      break;
    case R.id.menuitem_read:
      if (this.bookModel != null)
        this.bookModel.read(this.itemAdapter, 0);
      break;
    default:
      break;
    }
    return super.onOptionsItemSelected(paramMenuItem);
  }
}
