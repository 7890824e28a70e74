package com.lorraro.wefound.widget;

/**
 * CoverListAdapter.requestRefresh calls this to have the list redrawn once more.
 */
public abstract interface ReloadListener
{
  public abstract void onReload();
}
