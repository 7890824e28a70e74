/*
 * Base list adapter for rows with cover images. loadData clears the cover cache, zeroes
 * loadedCount and lets the subclass's loadItems replace the data; appendItems calls loadItems
 * without reset. Both then raise loadedCount to countItems(). Covers are requested through a
 * PageCallback. cacheCover stores each one under its key as a soft reference, so the collector may
 * reclaim it. release recycles the default cover and drops every listener and the context, so the
 * adapter cannot serve rows afterwards.
 */
package com.lorraro.wefound.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.lorraro.cnappwefound.R;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

public abstract class CoverListAdapter
  extends BaseAdapter
  implements View.OnClickListener, ListDataSource
{
  protected Activity context;
  /**
   * Maps key to a SoftReference of a Bitmap; a reference can be cleared by the collector, so get()
   * may return null.
   */
  protected Hashtable coverCache;
  /**
   * Decoded once per adapter and recycled in release. cacheCover stores it for every key whose
   * load gave no bitmap, so those entries all share this one bitmap.
   */
  protected Bitmap defaultCover;
  protected LayoutInflater inflater;
  /**
   * The whole data object last passed to loadData, not a single row.
   */
  protected Object boundItem;
  /**
   * High-water mark of countItems(). loadData resets it to zero, appendItems only raises it, and
   * removeItem lowers it.
   */
  protected int loadedCount = 0;
  
  public CoverListAdapter(Activity activity)
  {
    this.context = activity;
    this.inflater = LayoutInflater.from(activity);
    this.coverCache = new Hashtable(30);
    this.defaultCover = BitmapFactory.decodeResource(activity.getResources(), R.drawable.book_icon_default_cover);
  }
  
  @Override
  public abstract Object getItemByKey(String key);
  
  /**
   * The binder gets boundItem, the whole loaded data object, with the row's position and view
   * rather than the row's item.
   */
  protected void notifyBind(int position, View view)
  {
    if (this.bindListener != null) {
      this.bindListener.bindItem(this.boundItem, position, this.context, view);
    }
  }
  
  protected PageChangeListener pageListener;
  protected PageCallback coverLoader;
  protected ReloadListener reloadListener;
  protected ItemBinder bindListener;
  protected View.OnClickListener clickListener;
  
  public void setClickListener(View.OnClickListener listener)
  {
    this.clickListener = listener;
  }
  
  public void setCoverLoader(PageCallback loader)
  {
    this.coverLoader = loader;
  }
  
  public void setBindListener(ItemBinder binder)
  {
    this.bindListener = binder;
  }
  
  public void setReloadListener(ReloadListener listener)
  {
    this.reloadListener = listener;
  }
  
  public void setPageListener(PageChangeListener listener)
  {
    this.pageListener = listener;
  }
  
  @Override
  public void appendItems(Object data)
  {
    loadItems(data, false);
    // Example: if loadedCount is 20 and countItems() is 30 after the append, loadedCount becomes
    // 30. If the count fell to 15, it stays at 20.
    if (this.loadedCount < countItems()) {
      this.loadedCount = countItems();
    }
  }
  
  @Override
  public void cacheCover(String key, Bitmap bitmap)
  {
    // a missing cover falls back to the default one
    if (bitmap == null) {
      this.coverCache.put(key, new SoftReference<Bitmap>(this.defaultCover));
    } else {
      this.coverCache.put(key, new SoftReference<Bitmap>(bitmap));
    }
  }
  
  protected void requestCover(String key, String url)
  {
    if (this.coverLoader != null) {
      this.coverLoader.onLoad(key, url);
    }
  }
  
  protected abstract boolean loadItems(Object data, boolean reset);
  
  @Override
  public int getLoadedCount()
  {
    return this.loadedCount;
  }
  
  @Override
  public Object getItemAt(int position)
  {
    return getItem(position);
  }
  
  @Override
  public boolean loadData(Object data)
  {
    this.boundItem = data;
    if (this.coverCache != null) {
      this.coverCache.clear();
    }
    // Zeroed before loadItems so that the check below records the new data's count, not a larger
    // count left from the old data.
    this.loadedCount = 0;
    boolean loaded = loadItems(data, true);
    if (this.loadedCount < countItems()) {
      this.loadedCount = countItems();
    }
    return loaded;
  }
  
  public abstract int findPosition(String key);
  
  @Override
  public void onClick(View view) {}
  
  @Override
  public void release()
  {
    if (this.coverCache != null)
    {
      this.coverCache.clear();
      this.coverCache = null;
    }
    if (this.defaultCover != null)
    {
      // Cache entries made for missing covers point at this same bitmap, so the cache is emptied
      // first.
      this.defaultCover.recycle();
      this.defaultCover = null;
    }
    this.coverLoader = null;
    this.reloadListener = null;
    this.pageListener = null;
    this.bindListener = null;
    this.clickListener = null;
    this.boundItem = null;
    this.context = null;
  }
  
  public boolean hasLoaded(int count)
  {
    return countItems() >= count;
  }
  
  @Override
  public void redraw()
  {
    notifyDataSetChanged();
  }
  
  @Override
  public void onDataChanged()
  {
    notifyDataSetChanged();
  }
  
  public void jumpTo(String key)
  {
    if (this.pageListener != null) {
      this.pageListener.onPageChanged(findPosition(key));
    }
  }
  
  /**
   * LoadMoreAdapter overrides this to leave out footer rows, and loadedCount and hasLoaded use it
   * rather than getCount().
   */
  public int countItems()
  {
    return getCount();
  }
  
  /**
   * Example: with loadedCount 30 and countItems() 28 this is false; it is true once the count
   * reaches 30.
   */
  public boolean isAllListed()
  {
    return hasLoaded(this.loadedCount);
  }
  
  protected void requestRefresh()
  {
    if (this.reloadListener != null) {
      this.reloadListener.onReload();
    }
  }
}
