/*
 * Loads cover bitmaps off the main thread and hands them to a BasePageLoader. Requests wait in a
 * FIFO queue; the background loop peeks the head and loads its bitmap outside the locks. It then
 * moves the key and bitmap into two parallel lists and publishes progress. On the main thread,
 * publishLoaded drains those lists into loader.onImageLoaded. stopLoading only sets a flag, which
 * the loop checks before each request. Every method that takes both locks takes lock before
 * cancelLock. enqueue reports whether the loop will still pick work up, and the copy constructor
 * carries queued and undelivered work into a new task.
 */
package com.lorraro.wefound.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.lorraro.wefound.log.AppLog;
import com.lorraro.wefound.model.BookContent;
import com.lorraro.wefound.model.BookInfo2;
import com.lorraro.wefound.model.ChapterEntry;
import com.lorraro.wefound.model.ContentItem;
import com.lorraro.wefound.model.TextItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ImageLoadTask
  extends AsyncTask
{
  Activity activity = null;
  BasePageLoader loader = null;
  boolean cancelled = false;
  /**
   * True from construction until the loop exits; once it is cleared, enqueue returns false.
   */
  boolean running = true;
  /**
   * Requests not yet finished. The head stays in the queue while its bitmap is being fetched.
   */
  private Queue pending = null;
  // guards the queues and the loaded results
  private byte[] lock = new byte[0];
  // guards the cancelled and running flags
  private byte[] cancelLock = new byte[0];
  /**
   * Parallel with pendingBitmaps: the bitmap at an index belongs to the key at the same index. A
   * null bitmap means the url was empty, the activity was gone, or the load failed.
   */
  private ArrayList pendingKeys = null;
  private ArrayList pendingBitmaps = null;
  
  public ImageLoadTask(Activity activity, BasePageLoader loader)
  {
    this.activity = activity;
    this.loader = loader;
    this.cancelled = false;
    this.running = true;
    initQueues();
  }
  
  public ImageLoadTask(Activity activity, BasePageLoader loader, ImageLoadTask previous)
  {
    if (this != previous)
    {
      this.activity = activity;
      this.loader = loader;
      this.cancelled = false;
      this.running = true;
      initQueues();
      // Takes over the previous task's queued requests and its loaded but undelivered results; the
      // previous task's lists are left unchanged.
      previous.copyQueuesTo(this);
    }
  }
  
  // hands this task's queued work over to the given task
  private void copyQueuesTo(ImageLoadTask target)
  {
    // Locks this task, then the target. The target is still being constructed, so no other thread
    // can hold its lock.
    synchronized (this.lock)
    {
      synchronized (target.lock)
      {
        target.pending.addAll(this.pending);
        target.pendingKeys.addAll(this.pendingKeys);
        target.pendingBitmaps.addAll(this.pendingBitmaps);
      }
    }
  }
  
  private boolean removePending(LoadRequest request)
  {
    return this.pending.remove(request);
  }
  
  private LoadRequest peekPending()
  {
    return this.pending == null ? null : (LoadRequest)this.pending.peek();
  }
  
  /**
   * Returns 1 when stopped by stopLoading and 0 when the queue ran empty.
   */
  protected Integer loadImages(Object... params)
  {
    AppLog.debug("-----------ImageTask doInBackground started----------");
    while (true)
    {
      LoadRequest request;
      Bitmap bitmap;
      synchronized (this.lock)
      {
        // running is cleared under lock, and enqueue reads it under the same lock, so a request
        // queued just before the loop exits gets false back.
        synchronized (this.cancelLock)
        {
          if (this.cancelled)
          {
            this.running = false;
            break;
          }
        }
        // Peeks rather than polls, so the request stays queued while it loads and enqueue's
        // duplicate check still finds it.
        request = peekPending();
        if (request == null)
        {
          this.running = false;
          break;
        }
        bitmap = null;
      }
      // Runs outside both locks, so enqueue, replacePage and publishLoaded are not held up by a
      // slow load.
      try
      {
        if ((request.url != null) && (request.url.length() > 0) && (this.activity != null))
        {
          bitmap = this.loader.loadBitmap(this.activity, request.url);
          if (bitmap == null) {
            AppLog.warn("The response contains no image when load.");
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      synchronized (this.lock)
      {
        // After clearQueue has nulled the lists, a bitmap loaded in flight has nowhere to go and
        // is recycled.
        if ((this.pendingKeys != null) && (this.pendingBitmaps != null))
        {
          removePending(request);
          this.pendingKeys.add(request.key);
          this.pendingBitmaps.add(bitmap);
        }
        else if (bitmap != null)
        {
          bitmap.recycle();
        }
      }
      // Each image triggers one update. publishLoaded drains every result ready by then, so merged
      // updates lose no image.
      super.publishProgress(new Void[0]);
    }
    AppLog.debug("-----------ImageTask doInBackground finished----------");
    return this.cancelled ? 1 : 0;
  }
  
  protected void initQueues()
  {
    if (this.pending == null) {
      this.pending = new LinkedList();
    }
    if (this.pendingKeys == null) {
      this.pendingKeys = new ArrayList();
    }
    if (this.pendingBitmaps == null) {
      this.pendingBitmaps = new ArrayList();
    }
  }
  
  protected void finishLoad(Integer result)
  {
    AppLog.debug("-----------ImageTask onPostExecute started----------");
    AppLog.debug("-------WfPageTask onPostExecute release-----");
    // Only drops references; queued requests and undelivered bitmaps stay in the lists.
    this.loader = null;
    this.activity = null;
    AppLog.debug("-----------ImageTask onPostExecute finished----------");
  }
  
  /**
   * Rebuilds the queue from the page's last chapter. For each named entry, the first text item
   * with a non-empty key becomes one request. The name goes in the position enqueue uses for the
   * key, and the text key in the url position. Unlike enqueue, it does not skip duplicates.
   */
  public void replacePage(Object page)
  {
    synchronized (this.lock)
    {
      // Cleared even when page is not a BookContent, which leaves nothing to load.
      this.pending.clear();
      BookContent content = null;
      if ((page != null) && (page instanceof BookContent)) {
        content = (BookContent)page;
      }
      if (content != null)
      {
        List chapters = content.getChapters();
        if ((chapters != null) && (chapters.size() >= 1))
        {
          List entries = ((ChapterEntry)chapters.get(chapters.size() - 1)).getEntries();
          if (entries != null)
          {
            int size = entries.size();
            for (int index = 0; index < size; index++)
            {
              synchronized (this.cancelLock)
              {
                // Cancelling mid-scan returns with a partial queue. The inner check below only
                // ends the current entry's scan, and the next outer check returns.
                if (this.cancelled) {
                  return;
                }
              }
              BookInfo2 info = (BookInfo2)entries.get(index);
              if (info != null)
              {
                String name = info.getName();
                if (name != null)
                {
                  List items = info.getItems();
                  if (items != null)
                  {
                    int itemCount = items.size();
                    for (int itemIndex = 0; itemIndex < itemCount; itemIndex++)
                    {
                      synchronized (this.cancelLock)
                      {
                        if (this.cancelled) {
                          break;
                        }
                      }
                      ContentItem item = (ContentItem)items.get(itemIndex);
                      if (item.getType() == ContentItem.TEXT_ITEM)
                      {
                        String key = ((TextItem)item).getKey();
                        if ((key != null) && (key.length() > 0))
                        {
                          this.pending.offer(new LoadRequest(this, name, key));
                          break;
                        }
                      }
                    }
                  }
                }
              }
            }
            return;
          }
          AppLog.warn("The block has not item.");
        }
        else
        {
          // Also logged when the page has no chapters.
          AppLog.warn("The page only supports one block.");
        }
      }
    }
  }
  
  /**
   * Nulls the request queue and key list but empties the bitmap list in place, so loadImages then
   * ends at its next peek. With recycle false, the bitmaps are only removed from the list.
   */
  public void clearQueue(boolean recycle)
  {
    synchronized (this.lock)
    {
      if (this.pending != null)
      {
        this.pending.clear();
        this.pending = null;
      }
      if (this.pendingKeys != null)
      {
        this.pendingKeys.clear();
        this.pendingKeys = null;
      }
      if (this.pendingBitmaps != null)
      {
        for (int index = this.pendingBitmaps.size() - 1; index >= 0; index--)
        {
          Bitmap bitmap = (Bitmap)this.pendingBitmaps.remove(index);
          if ((bitmap != null) && (recycle)) {
            bitmap.recycle();
          }
        }
        this.pendingBitmaps.clear();
      }
    }
  }
  
  protected void publishLoaded(Void... values)
  {
    synchronized (this.lock)
    {
      if (this.pendingKeys != null)
      {
        // Walks backwards from the shorter list's end, so removing by index never shifts an entry
        // still to be visited. Results go out newest first. Example: keys [a,b] with bitmaps [x,y]
        // deliver (b,y), then (a,x).
        for (int index = Math.min(this.pendingKeys.size(), this.pendingBitmaps.size()) - 1; index >= 0; index--)
        {
          synchronized (this.cancelLock)
          {
            if (this.cancelled) {
              break;
            }
          }
          String key = (String)this.pendingKeys.remove(index);
          Bitmap bitmap = (Bitmap)this.pendingBitmaps.remove(index);
          this.loader.onImageLoaded(key, bitmap);
        }
        synchronized (this.cancelLock)
        {
          // On cancel the loop above may stop early, and the undelivered pairs stay in the lists.
          if (!this.cancelled)
          {
            this.pendingKeys.clear();
            this.pendingBitmaps.clear();
          }
        }
      }
    }
  }
  
  /**
   * Skips a key already queued, compared ignoring case, but not one already loaded and awaiting
   * delivery. A false return means the loop has stopped or been told to stop; the request is
   * queued anyway, for a task built with the copy constructor. A null or empty key or url queues
   * nothing and returns true.
   */
  public boolean enqueue(String key, String url)
  {
    if ((key != null) && (key.length() != 0) && (url != null) && (url.length() != 0)) {
      synchronized (this.lock)
      {
        boolean queued = false;
        Iterator iterator = this.pending.iterator();
        while (iterator.hasNext()) {
          if (((LoadRequest)iterator.next()).key.equalsIgnoreCase(key))
          {
            queued = true;
            break;
          }
        }
        if (!queued) {
          this.pending.offer(new LoadRequest(this, key, url));
        }
        synchronized (this.cancelLock)
        {
          return (!this.cancelled) && (this.running);
        }
      }
    }
    return true;
  }
  
  /**
   * The loop stops before its next request, so an image already loading still finishes and is
   * stored.
   */
  public void stopLoading()
  {
    synchronized (this.cancelLock)
    {
      this.cancelled = true;
    }
  }
  
  /**
   * Same scan as replacePage, but adds to the existing queue instead of clearing it, and leaves
   * the queue untouched for a page that is not a BookContent.
   */
  public void appendPage(Object page)
  {
    BookContent content = null;
    if ((page != null) && (page instanceof BookContent)) {
      content = (BookContent)page;
    }
    if (content != null) {
      synchronized (this.lock)
      {
        List chapters = content.getChapters();
        if ((chapters != null) && (chapters.size() >= 1))
        {
          List entries = ((ChapterEntry)chapters.get(chapters.size() - 1)).getEntries();
          if (entries != null)
          {
            int size = entries.size();
            for (int index = 0; index < size; index++)
            {
              synchronized (this.cancelLock)
              {
                if (this.cancelled) {
                  return;
                }
              }
              BookInfo2 info = (BookInfo2)entries.get(index);
              if (info != null)
              {
                String name = info.getName();
                if (name != null)
                {
                  List items = info.getItems();
                  if (items != null)
                  {
                    int itemCount = items.size();
                    for (int itemIndex = 0; itemIndex < itemCount; itemIndex++)
                    {
                      synchronized (this.cancelLock)
                      {
                        if (this.cancelled) {
                          break;
                        }
                      }
                      ContentItem item = (ContentItem)items.get(itemIndex);
                      if (item.getType() == ContentItem.TEXT_ITEM)
                      {
                        String key = ((TextItem)item).getKey();
                        if ((key != null) && (key.length() > 0))
                        {
                          this.pending.offer(new LoadRequest(this, name, key));
                          break;
                        }
                      }
                    }
                  }
                }
              }
            }
            return;
          }
          AppLog.warn("The block has not item.");
        }
        else
        {
          AppLog.warn("The page only supports one block.");
        }
      }
    }
  }
  
  @Override
  protected Object doInBackground(Object... params)
  {
    return loadImages(params);
  }
  
  @Override
  protected void onPostExecute(Object result)
  {
    finishLoad((Integer)result);
  }
  
  @Override
  protected void onProgressUpdate(Object... values)
  {
    publishLoaded((Void[])values);
  }
}
