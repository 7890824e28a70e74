/*
 * A page activity without a list of its own that links a book model to the inherited page
 * controller and presenter. initControllers supplies a DefaultPageWidget only when no controller
 * is set; it never creates a default presenter. It attaches the model under pageKey and registers
 * it as the controller's callback before the superclass setup. onDestroy releases the model before
 * the superclass.
 */
package com.lorraro.wefound.ebook.widget;

import com.lorraro.wefound.ebook.model.BookListPresenter;
import com.lorraro.wefound.widget.PageActivity;

public class SimpleBookPage extends PageActivity {
  protected BookListPresenter bookModel;
  
  @Override
  protected void initControllers() {
    if(pageController == null) {
      setPageController(new DefaultPageWidget());
    }

    if(bookModel != null) {
      bookModel.setPageHandler(pageController);
      bookModel.setPageLoader(pagePresenter);
      bookModel.attach(this, pageKey);
    }
    
    if(pageController != null) {
      pageController.setCallback(bookModel);
    }
    
    super.initControllers();
  }

  public void setBookModel(BookListPresenter model) {
    bookModel = model;
  }
  
  @Override
  protected void onPageLoad(String pageId, String pageName) {
    // The sort type is cleared before the controller opens the requested page under this page's
    // key.
    if(pagePresenter != null) pagePresenter.setSortType(null);
    if(pageController != null) pageController.openPageWithId(pageKey, pageId, pageName);
  }
  
  public BookListPresenter getBookModel() {
    return bookModel;
  }
  
  @Override
  protected void onDestroy() {
    if(bookModel != null) {
      bookModel.release();
      bookModel = null;
    }
    super.onDestroy();
  }
}
