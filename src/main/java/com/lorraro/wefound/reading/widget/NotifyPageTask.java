package com.lorraro.wefound.reading.widget;

class NotifyPageTask implements Runnable
{
  final OpenBookTask owner;
  private final int position;


  NotifyPageTask(final OpenBookTask task, int position)
  {
    this.owner = task;
    this.position = position;
  }

  @Override
  public void run()
  {
    // Does nothing when no errorListener is set; the position is passed on unchanged.
    if (owner.view.errorListener != null)
    {
      owner.view.errorListener.onPageChanged(position);
    }
  }
}
