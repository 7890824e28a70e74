/*
 * An item book page that shows its empty state and ties the title bar, back key and options menu
 * to the page controller. onPostLoad hides the title bar when the list is in state 1 and the
 * controller cannot go back, and shows it otherwise. applyListState shows the controller's current
 * page again under a new state. Back presses in state 1 go to the controller's history, and the
 * controller rebuilds the options menu every time it is prepared.
 */
package com.lorraro.wefound.ebook.widget;

import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorraro.cnappwefound.R;

public class WfItemBookWebPage extends WfItemBookPage {
  
  public WfItemBookWebPage() {
    // Set in the constructor, so it is in place before any lifecycle callback runs.
    setEmptyStateShown(true);
  }
  

  @Override
  protected void onPostLoad() {
    super.onPostLoad();
    View pageTitleLayout = findViewById(R.id.page_title_layout);
    if(pageTitleLayout != null) {
      if(listState == 1 && pageController != null && !pageController.canGoBack()) {
        pageTitleLayout.setVisibility(View.GONE);
      } else {
        pageTitleLayout.setVisibility(View.VISIBLE);
      }
    }
  }
  
  @Override
  public void applyListState(int position) {
    boolean inited = true;
    // After the initial load, asking for the current state again does nothing: with listState 1,
    // applyListState(1) is a no-op. Position -1 never loads a page.
    if(!initialLoad && listState == position) {
      inited = false;
    }
    // The page id and name are read from the controller before listState changes, so the same page
    // is shown under the new state; without a controller both are null.
    if(inited && position != -1) {
      String contentId = null;;
      String pageTitle = null;
      if(pageController != null) {
        contentId = pageController.getCurrentPageId();
        pageTitle = pageController.getCurrentPageName();
      }
      listState = position;
      showPage(contentId, pageTitle);
    }
  }
  
  public void customizeTitleBar() {
    // Centres the title text and hides the back button; either view is skipped if it is missing or
    // of another type.
    TextView tvTitle = null;
    try {
      tvTitle = (TextView)findViewById(R.id.page_title);
    } catch(ClassCastException e) {}
    if(tvTitle != null) {
      tvTitle.setGravity(Gravity.CENTER);
    }

    ImageButton btnBack = null;
    try {
      btnBack = (ImageButton)findViewById(R.id.page_back);
    } catch(ClassCastException e) {}
    if(btnBack != null) {
      btnBack.setVisibility(View.GONE);
    }
  }

  @Override
  public void onBackPressed() {
    // In state 1 the back key goes only to the controller, never to the superclass.
    if(listState == 1 && pageController != null) {
      pageController.goBack(true);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Every selected item id is passed to the controller first; the default handling then still
    // runs and decides the return value.
    if(pageController != null) pageController.onItemClick(item.getItemId());
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Clearing first means the menu holds only the items the controller adds during this
    // preparation.
    menu.clear();
    if(pageController != null) pageController.onCreateMenu(menu);
    return super.onPrepareOptionsMenu(menu);
  }
}
