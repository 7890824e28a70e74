package com.lorraro.wefound.widget;

/**
 * CoverListAdapter.requestMore calls this to load more data.
 */
public abstract interface ReloadListener
{
  public abstract void onReload();
}
