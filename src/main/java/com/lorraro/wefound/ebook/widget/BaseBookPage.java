/*
 * A list page that connects a book model, a cover list adapter and the inherited page controller
 * and content provider, then shows the adapter in the layout's standard list view. initControllers
 * fills in a DefaultPageWidget and a PageContentProvider where none were set, hands both to the
 * model and makes the model, adapter, controller and this page listeners of one another before the
 * superclass setup runs. onPostLoad binds the list view, and list clicks go to the model together
 * with the adapter. setBookModel and setPresenter must be called before initControllers, because
 * only objects already present at that point get wired.
 */
package com.lorraro.wefound.ebook.widget;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorraro.wefound.ebook.model.BookListPresenter;
import com.lorraro.wefound.widget.PageActivity;
import com.lorraro.wefound.widget.PageCallback;
import com.lorraro.wefound.widget.PageChangeListener;
import com.lorraro.wefound.widget.ReloadListener;
import com.lorraro.wefound.widget.CoverListAdapter;

public class BaseBookPage extends PageActivity
	implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PageChangeListener {
  protected BookListPresenter bookModel;
  protected CoverListAdapter presenter;
  protected ListView listView;
  
  @Override
  protected void initControllers() {
    if(pageController == null) {
      // Defaults are created only when nothing was supplied earlier, so a controller or presenter
      // set by a subclass or caller is kept.
      setPageController(new DefaultPageWidget());
    }
    if(pagePresenter == null) {
      setPagePresenter(new PageContentProvider());
    }
    
    if(bookModel != null) {
      bookModel.setPageHandler(pageController);
      bookModel.setPageLoader(pagePresenter);
      // The model is attached under this page's pageKey only after it has received the controller
      // and the loader.
      bookModel.attach(this, pageKey);
    }
    
    if(pageController != null) {
      pageController.setCallback(bookModel);
    }
    
    if(pagePresenter != null) {
      pagePresenter.setRenderer(presenter);
    }
    
    if(presenter != null) {
      // These casts need the page presenter to also implement PageCallback and ReloadListener; a
      // presenter that does not makes the cast throw ClassCastException.
      presenter.setCoverLoader((PageCallback)pagePresenter);
      presenter.setPageListener(this);
      presenter.setClickListener(pageController);
      presenter.setReloadListener((ReloadListener)pagePresenter);
    }
    
    super.initControllers();
  }

  public void setBookModel(BookListPresenter model) {
    bookModel = model;
  }
  
  public void setPresenter(CoverListAdapter aPresenter) {
    presenter = aPresenter;
  }
  
  @Override
  protected void onPostLoad() {
    try {
      // If the id belongs to a view that is not a ListView, the cast fails and the page is treated
      // as having no list, so it gets no click handling and no adapter.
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
      listView.setAdapter(presenter);
    }
  }

  @Override
  public void onPageChanged(int position) {
    // Negative positions are clamped to the first row, and positions at or past the row count are
    // ignored: with 3 rows, 5 does nothing.
    if(position < 0) {
      position = 0;
    }
    if(listView != null && position < listView.getCount()) {
      listView.setSelection(position);
    }
  }
  
  @Override
  protected void onPageLoad(String pageId, String pageName) {
    // The sort type is reset before the controller opens the requested page under this page's key.
    if(pagePresenter != null) pagePresenter.setSortType(null);
    if(pageController != null) pageController.openPageWithId(pageKey, pageId, pageName);
  }
  
  public CoverListAdapter getPresenter() {
    return presenter;
  }
  
  @Override
  protected void onDestroy() {
    if(listView != null) {
      // The adapter is detached from the list before it is released; the model is released next,
      // and the superclass last.
      listView.setAdapter(null);
    }
    if(presenter != null) {
      presenter.release();
      presenter = null;
    }
    if(bookModel != null) {
      bookModel.release();
      bookModel = null;
    }
    super.onDestroy();
  }

  @Override
  public void onItemClick(AdapterView parent, View v, int position, long id) {
    if(bookModel != null) bookModel.onItemClick(presenter, position);
  }
  
  @Override
  public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
    // Returning false leaves long presses unconsumed.
    return false;
  }
  
}
