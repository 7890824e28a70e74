/*
 * Runnable that calls setState on the page's rmdPanel twice: first with both flags false, then
 * with both true.
 */
package com.lorraro.wefound.ui.activity;

class FirstPageRefreshTask
  implements Runnable
{
  final BaseFirstPage page;

  FirstPageRefreshTask(BaseFirstPage page)
  {
    this.page = page;
  }

  @Override
  public void run()
  {
    this.page.rmdPanel.setState(false, false);
    this.page.rmdPanel.setState(true, true);
  }
}
