package com.lorraro.wefound.reading.widget;

class NotifyPageTask implements Runnable
{
  final OpenBookTask owner;
  private final int result;


  NotifyPageTask(final OpenBookTask task, int result)
  {
    this.owner = task;
    this.result = result;
  }

  @Override
  public void run()
  {
    // Does nothing when no errorListener is set; the result is passed on unchanged.
    if (owner.view.errorListener != null)
    {
      owner.view.errorListener.onBookOpened(result);
    }
  }
}
