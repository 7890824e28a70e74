/*
 * Callback that CheckableListAdapter fires after a bound checkbox changes.
 */
package com.lorraro.wefound.widget;

public abstract interface ChangeListener
{
  public abstract void onChanged();
}
