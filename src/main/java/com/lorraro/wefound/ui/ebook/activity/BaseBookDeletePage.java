/*
 * Lets the user check listed books for deletion. The item adapter reports check changes through
 * onChanged, which enables the delete button and shows the checked count. Item taps toggle the
 * check by book name. The options menu offers delete-all through the book model and enables it
 * only while the list holds items.
 */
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
      this.itemsController.setCheckListener(this);
  }

  @Override
  public void onLoadState(int what)
  {
    super.onLoadState(what);
    // Refreshes the button after each load so it matches the list.
    onChanged();
  }

  @Override
  protected void onPostLoad()
  {
    super.onPostLoad();
    // The button starts disabled with its plain label until onChanged sees a checked item.
    this.deleteButton = ((Button)findViewById(R.id.cmd_bar_btn_1));
    this.deleteButton.setText(getString(R.string.info_deleting));
    this.deleteButton.setOnClickListener(new DeleteClickListener(this));
    this.deleteButton.setEnabled(false);
  }

  @Override
  public void onChanged()
  {
    // Calls made before onPostLoad find no button and do nothing.
    if (this.deleteButton != null)
    {
      int checked = 0;
      if (this.itemsController != null)
        checked = this.itemsController.checkedCount();
      // Example: 3 checked items give an enabled button labelled with the deleting text plus
      // "(3)"; 0 checked items give a disabled button with the plain text.
      if (checked > 0)
      {
        this.deleteButton.setEnabled(true);
        this.deleteButton.setText(getString(R.string.info_deleting) + "(" + checked + ")");
        return;
      }
      this.deleteButton.setEnabled(false);
      this.deleteButton.setText(getString(R.string.info_deleting));
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.menu_bookdeletepage, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int index, long id)
  {
    if (this.itemsController != null)
    {
      // Checks are keyed by the book's name rather than its position; redraw then shows the new
      // state.
      BookInfo2 book = (BookInfo2)this.itemsController.getItem(index);
      if (book != null)
      {
        this.itemsController.toggle(book.getName());
        this.itemsController.redraw();
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
    case R.id.menu_item_delete_all:
      // Confirmation is left to the model's confirmDeleteAll, and the base handler still runs
      // afterwards.
      if (this.bookModel != null)
        this.bookModel.confirmDeleteAll();
      break;
    default:
      break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    MenuItem deleteAllItem = menu.findItem(R.id.menu_item_delete_all);
    if (deleteAllItem != null)
    {
      boolean enabled = false;
      if (this.itemsController != null)
      {
        // Delete-all is enabled only for a non-empty list; with no adapter it stays disabled.
        int count = this.itemsController.countItems();
        enabled = false;
        if (count > 0)
          enabled = true;
      }
      deleteAllItem.setEnabled(enabled);
    }
    return super.onPrepareOptionsMenu(menu);
  }
}
