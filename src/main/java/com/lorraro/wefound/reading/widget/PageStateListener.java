package com.lorraro.wefound.reading.widget;

/**
 * Notified when the page state changes and when a new page number is shown.
 */
public interface PageStateListener
{
  public void onStateChanged();

  public void onPageChanged(int page);
}
