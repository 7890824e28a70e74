package com.lorraro.wefound.ui.activity;

import com.lorraro.widget.PageNavigationListener;

/**
 * Swiping back opens the library page and forward opens the store. Both do nothing while
 * pageSwitcher is null.
 */
class FirstPageLibraryListener
  implements PageNavigationListener
{
  final BaseFirstPage page;

  FirstPageLibraryListener(BaseFirstPage paramBaseFirstPage)
  {
    this.page = paramBaseFirstPage;
  }

  @Override
  public void onStay()
  {
  }

  @Override
  public void onPrevious()
  {
    if (this.page.pageSwitcher != null)
      this.page.pageSwitcher.switchPage("page_lib", null, null, null);
  }

  @Override
  public void onNext()
  {
    if (this.page.pageSwitcher != null)
      this.page.pageSwitcher.switchPage("page_store", null, null, null);
  }
}
