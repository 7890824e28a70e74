/*
 * Callback CoverListAdapter.notifyBind calls with its whole data object, the row position, the
 * activity and the row view.
 */
package com.lorraro.wefound.widget;

import android.app.Activity;
import android.view.View;

public abstract interface ItemBinder
{
  public abstract void bindItem(Object data, int position, Activity activity, View view);
}
