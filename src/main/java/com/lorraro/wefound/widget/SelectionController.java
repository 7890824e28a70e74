package com.lorraro.wefound.widget;

/**
 * Told how a page load ended: its state (-1 failed, 0 items loaded, 1 nothing to list), whether
 * it succeeded, and the list state the loader reads from the result.
 */
public abstract interface SelectionController
{
  public abstract void onLoadState(int state);
  
  public abstract boolean onLoadDone(boolean success);
  
  public abstract void applyListState(int state);
}
