package com.lorraro.wefound.reading.widget;

/**
 * Notified when the book is closed and with the result of opening it (0, or -1 on failure).
 */
public interface PageStateListener
{
  public void onBookClosed();

  public void onBookOpened(int result);
}
