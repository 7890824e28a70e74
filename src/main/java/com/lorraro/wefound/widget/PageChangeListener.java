/*
 * Receives the position CoverListAdapter.jumpTo gets from findPosition for a key.
 */
package com.lorraro.wefound.widget;

public abstract interface PageChangeListener
{
  public abstract void onPageChanged(int position);
}
