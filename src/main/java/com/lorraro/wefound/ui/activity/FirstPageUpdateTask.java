/*
 * Wraps the page's loadFirstPage call in a Runnable so it can be queued for later.
 */
package com.lorraro.wefound.ui.activity;

class FirstPageUpdateTask
  implements Runnable
{
  final BaseFirstPage page;

  FirstPageUpdateTask(BaseFirstPage page)
  {
    this.page = page;
  }

  @Override
  public void run()
  {
    this.page.loadFirstPage();
  }
}
