package com.lorraro.wefound.ui.ebook.activity;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.ebook.model.BookListPresenter;
import com.lorraro.wefound.ebook.widget.WfItemBookPage;
import com.lorraro.wefound.model.BookInfo2;
import com.lorraro.wefound.widget.ChangeListener;
import com.lorraro.wefound.widget.ItemListAdapter;

public class BaseBookDeletePage extends WfItemBookPage
  implements ChangeListener
{
  private Button deleteButton = null;

  @Override
  protected void initControllers()
  {
    setPageKey("page_bookdeleting");
    setTitleRes(R.string.info_deleting);
    setListState(0);
    setContentLayoutId(R.layout.itemlist_delete_page);
    if (getBookModel() == null)
      setBookModel(new BookListPresenter());
    if (getItemsController() == null)
      setItemsController(new ItemListAdapter(this));
    super.initControllers();
    // The listener is attached after super.initControllers(), once the adapter chosen above is in place.
    if (this.itemsController != null)
      this.itemsController.setCheckListener((ChangeListener)this);
  }

  @Override
  public void onLoadState(int paramInt)
  {
    super.onLoadState(paramInt);
    // Recounts the selection after every load so the button matches the current list.
    onChanged();
  }

  @Override
  protected void onPostLoad()
  {
    super.onPostLoad();
    this.deleteButton = ((Button)findViewById(R.id.cmd_bar_btn_1));
    this.deleteButton.setText(getString(R.string.info_deleting));
    this.deleteButton.setOnClickListener(new DeleteClickListener(this));
    // Stays disabled until onChanged sees at least one selected item.
    this.deleteButton.setEnabled(false);
  }

  @Override
  public void onChanged()
  {
    if (this.deleteButton != null)
    {
      // No adapter or zero selected disables the button and drops the count. For example, 3
      // selected shows the label followed by "(3)".
      int i = 0;
      if (this.itemsController != null)
        i = this.itemsController.checkedCount();
      if (i > 0)
      {
        this.deleteButton.setEnabled(true);
        this.deleteButton.setText(getString(R.string.info_deleting) + "(" + i + ")");
        return;
      }
      this.deleteButton.setEnabled(false);
      this.deleteButton.setText(getString(R.string.info_deleting));
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu paramMenu)
  {
    getMenuInflater().inflate(R.menu.menu_bookdeletepage, paramMenu);
    return super.onCreateOptionsMenu(paramMenu);
  }

  @Override
  public void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    if (this.itemsController != null)
    {
      BookInfo2 localBookInfo2 = (BookInfo2)this.itemsController.getItem(paramInt);
      if (localBookInfo2 != null)
      {
        // Toggles by book name, then refreshes so the row redraws.
        this.itemsController.toggle(localBookInfo2.getName());
        this.itemsController.redraw();
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    switch (paramMenuItem.getItemId())
    {
    case R.id.menu_item_delete_all:
      if (this.bookModel != null)
        this.bookModel.refreshBooks();
      break;
    default:
      break;
    }
    return super.onOptionsItemSelected(paramMenuItem);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu paramMenu)
  {
    // Delete-all is enabled only when the adapter holds at least one book.
    MenuItem localMenuItem = paramMenu.findItem(R.id.menu_item_delete_all);
    if (localMenuItem != null)
    {
      boolean bool = false;
      if (this.itemsController != null)
      {
        int i = this.itemsController.countItems();
        bool = false;
        if (i > 0)
          bool = true;
      }
      localMenuItem.setEnabled(bool);
    }
    return super.onPrepareOptionsMenu(paramMenu);
  }
}
