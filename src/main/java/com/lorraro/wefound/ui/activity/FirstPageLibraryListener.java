package com.lorraro.wefound.ui.activity;

import com.lorraro.widget.ActionListener;

/**
 * The action bar's left icon opens the library page and its right icon the store. Both do
 * nothing while pageController is null.
 */
class FirstPageLibraryListener
  implements ActionListener
{
  final BaseFirstPage page;

  FirstPageLibraryListener(BaseFirstPage page)
  {
    this.page = page;
  }

  @Override
  public void onTitleClick()
  {
  }

  @Override
  public void onLeftClick()
  {
    if (this.page.pageController != null)
      this.page.pageController.openActivity("page_lib", null, null, null);
  }

  @Override
  public void onRightClick()
  {
    if (this.page.pageController != null)
      this.page.pageController.openActivity("page_store", null, null, null);
  }
}
