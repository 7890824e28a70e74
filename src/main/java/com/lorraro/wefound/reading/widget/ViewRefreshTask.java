/*
 * Starts the page-turn step chosen by view.animationType: 0 flings, 1 runs an animated turn with
 * the offset (frameDelay unless setOffset changed it), and any other value calls signalReady.
 */
package com.lorraro.wefound.reading.widget;

public class ViewRefreshTask implements Runnable
{
  final ReadingView view;
  private boolean animated;
  private int offset;


  public ViewRefreshTask(ReadingView view)
  {
    this.view = view;
    animated = true;
    offset = view.frameDelay;
  }

  public void setOffset(int value)
  {
    offset = value;
  }

  public void setAnimated(boolean value)
  {
    animated = value;
  }

  @Override
  public void run()
  {
    switch (view.animationType)
    {
    case 0:
      view.startFling(animated);
      break;
    case 1:
      view.startAnimatedTurn(animated, offset);
      break;
    default:
      view.signalReady();
      break;
    }
  }

}
