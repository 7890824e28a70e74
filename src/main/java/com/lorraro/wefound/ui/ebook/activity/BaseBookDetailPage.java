/*
 * Item page that fills in a default model, presenter and item adapter only where none is set. Its
 * menu either shares or reads, both through the book model and both for the item at position 0.
 */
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
  protected void initControllers()
  {
    setPageKey("page_bookdetail");
    setTitleRes(R.string.book_lib);
    setListState(1);
    setContentLayoutId(R.layout.item_web_page);
    if (getBookModel() == null)
      setBookModel(new BookListPresenter());
    if (getPagePresenter() == null)
      setPagePresenter(new ToolbarPage());
    if (getItemsController() == null)
      setItemsController(new ItemListAdapter(this));
    // The base setup runs last so that it sees the defaults chosen above.
    super.initControllers();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.menu_bookdetailpage, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
    case R.id.menuitem_share:
      if (this.bookModel != null)
        this.bookModel.shareItem(this.itemsController, 0);
      break;
    case R.id.menuitem_read:
      // Reading reuses the model's onItemClick for position 0; with no model the menu choice does
      // nothing.
      if (this.bookModel != null)
        this.bookModel.onItemClick(this.itemsController, 0);
      break;
    default:
      break;
    }
    return super.onOptionsItemSelected(item);
  }
}
