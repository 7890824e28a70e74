/*
 * Comment list page. initControllers fills in a default controller, presenter, model and item
 * adapter only where none is set, then runs the base setup. onLoadState adds an empty-list hint
 * for state 1, and onPostLoad shows and customizes the title bar.
 */
package com.lorraro.wefound.ui.ebook.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.ebook.model.BookListPresenter;
import com.lorraro.wefound.ebook.widget.WfItemBookWebPage;
import com.lorraro.wefound.ui.actions.ActionMenuPopulator;
import com.lorraro.wefound.ui.actions.ToolbarPage;
import com.lorraro.wefound.widget.ItemListAdapter;

public class BaseBookCommentPage extends WfItemBookWebPage
{
  @Override
  protected void initControllers()
  {
    setPageKey("page_web_bookcomment");
    setTitleRes(R.string.info_comment);
    setListState(0);
    setContentLayoutId(R.layout.itemlist_web_page);
    if (getPageController() == null)
      setPageController(new ActionMenuPopulator());
    if (getPagePresenter() == null)
      setPagePresenter(new ToolbarPage());
    if (getBookModel() == null)
      setBookModel(new BookListPresenter());
    if (getItemsController() == null)
      setItemsController(new ItemListAdapter(this));
    super.initControllers();
  }

  @Override
  public void onLoadState(int what)
  {
    // Base handling runs first, so this branch only adds the hint on top of it.
    super.onLoadState(what);
    switch (what)
    {
    case 1:
      // show the hint for an empty comment list
      View emptyView = findViewById(R.id.emptylist);
      if (emptyView != null)
      {
        // Any view with this id is made visible, but only a TextView also gets the hint text.
        if ((emptyView instanceof TextView))
          ((TextView)emptyView).setText(getResources().getString(R.string.hint_no_comments));
        emptyView.setVisibility(View.VISIBLE);
      }
      break;
    default:
      break;
    }
  }

  @Override
  protected void onPostLoad()
  {
    super.onPostLoad();
    View titleLayout = findViewById(R.id.page_title_layout);
    if (titleLayout != null)
      titleLayout.setVisibility(View.VISIBLE);
    // The title layout is made visible before the bar is customized.
    customizeTitleBar();
  }

  /**
   * The body is empty, so tapping a comment does nothing.
   */
  @Override
  public void onItemClick(AdapterView parent, View view, int index, long id)
  {
  }
}
