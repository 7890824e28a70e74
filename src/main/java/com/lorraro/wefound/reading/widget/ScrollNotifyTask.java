/*
 * Passes a page position and the animate flag to pageListener.onPageVisibility when run, and does
 * nothing if no listener is set.
 */
package com.lorraro.wefound.reading.widget;

class ScrollNotifyTask implements Runnable
{
  final ReadingView view;
  private int position;
  private boolean animate;


  public ScrollNotifyTask(final ReadingView view, int position,
    boolean animate)
  {
    this.view = view;
    this.position = position;
    this.animate = animate;
  }

  @Override
  public void run()
  {
    if (view.pageListener != null)
    {
      view.pageListener.onPageVisibility(position, animate);
    }
  }
}
