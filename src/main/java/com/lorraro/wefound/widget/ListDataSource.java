package com.lorraro.wefound.widget;

import android.graphics.Bitmap;

/**
 * loadData replaces the data and resets state. appendItems adds to the current data.
 */
public abstract interface ListDataSource
{
  public abstract Object getItemByKey(String key);
  
  public abstract void appendItems(Object data);
  
  public abstract void cacheCover(String key, Bitmap bitmap);
  
  public abstract int getLoadedCount();
  
  public abstract Object getItemAt(int position);
  
  public abstract boolean loadData(Object data);
  
  public abstract void release();
  
  public abstract void redraw();
  
  public abstract void onDataChanged();
}
