/*
 * An item-list page that connects a book model, the inherited page controller and presenter, and
 * an ItemListAdapter, then shows that adapter in the layout's standard list view. initControllers
 * creates a DefaultPageWidget, a PageContentProvider and an ItemListAdapter where none are set,
 * and hands the controller and loader to the model. It then registers the presenter on the adapter
 * in several listener roles before the superclass setup. List clicks go to the model together with
 * the adapter, page changes move the list selection, and onDestroy detaches the adapter and
 * releases the model.
 */
package com.lorraro.wefound.ebook.widget;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorraro.wefound.ebook.model.BookListPresenter;
import com.lorraro.wefound.widget.ItemListAdapter;
import com.lorraro.wefound.widget.ItemBinder;
import com.lorraro.wefound.widget.PageCallback;
import com.lorraro.wefound.widget.PageChangeListener;
import com.lorraro.wefound.widget.Retryable;
import com.lorraro.wefound.widget.WfItemPage;

public class WfItemBookPage extends WfItemPage
	implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PageChangeListener {
  public BookListPresenter bookModel;
  protected ListView listView;
  
  @Override
  protected void initControllers() {
    if(pageController == null) {
      setPageController(new DefaultPageWidget());
    }
    if(pagePresenter == null) {
      setPagePresenter(new PageContentProvider());
    }
    if(itemsController == null) {
      setItemsController(new ItemListAdapter(this));
    }
    if(bookModel != null) {
      bookModel.setPageHandler(pageController);
      bookModel.setPageLoader(pagePresenter);
      bookModel.attach(this, pageKey);
    }
    if(pageController != null) {
      pageController.setCallback(bookModel);
    }
    if(itemsController != null) {
      // The presenter must implement Retryable, PageCallback and ItemBinder; otherwise one of
      // these casts throws ClassCastException.
      itemsController.setListener((Retryable)pagePresenter);
      itemsController.setCoverLoader((PageCallback)pagePresenter);
      itemsController.setBindListener((ItemBinder)pagePresenter);
      itemsController.setPageListener(this);
      itemsController.setClickListener(pageController);
    }
    
    super.initControllers();
  }

  public void setBookModel(BookListPresenter model) {
    bookModel = model;
  }
  
  @Override
  protected void onPostLoad() {
    // The superclass post-load runs first, and only then is the list view found and bound to the
    // adapter.
    super.onPostLoad();
    try {
      listView = (ListView)findViewById(android.R.id.list);
    }
    catch(ClassCastException e) {
      listView = null;
    }
    if(listView != null) {
      listView.setOnItemClickListener(this);
      listView.setOnItemLongClickListener(this);
      listView.setFastScrollEnabled(true);
      listView.setVerticalScrollBarEnabled(false);
      listView.setAdapter(itemsController);
    }
  }

  @Override
  public void onPageChanged(int position) {
    // Negative positions become 0, and positions at or past the list's count are ignored.
    if(position < 0) {
      position = 0;
    }
    if(listView != null && position < listView.getCount()) {
      listView.setSelection(position);
    }
  }
  
  public BookListPresenter getBookModel() {
    return bookModel;
  }
  
  @Override
  protected void onDestroy() {
    if(listView != null) {
      // Only the model is released by this method; the items adapter is just detached from the
      // list.
      listView.setAdapter(null);
    }
    if(bookModel != null) {
      bookModel.release();
      bookModel = null;
    }
    super.onDestroy();
  }
  
  @Override
  public void onItemClick(AdapterView parent, View v, int position, long id) {
    if(bookModel != null) bookModel.onItemClick(itemsController, position);
  }
  
  @Override
  public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
    // Returning false leaves long presses unconsumed.
    return false;
  }
}
