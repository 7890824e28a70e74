/*
 * Extends the checkable list with a footer row that fetches the next page. While loading is set
 * and a Retryable exists, the last position renders as a footer. With a spinner, the footer asks
 * the Retryable for nextPageKey, once per distinct key. After endReached, it shows a manual-load
 * text and retries only when clicked. appendItems adds a page and decides whether to load more.
 * countItems leaves footer rows out while loading.
 */
package com.lorraro.wefound.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorraro.cnappwefound.R;

public abstract class LoadMoreAdapter
  extends CheckableListAdapter
{
  /**
   * Without a Retryable, getView never shows the footer and refreshIfChanged sends no request.
   */
  protected Retryable listener;
  /**
   * Recomputed after each load as !isAllListed(). While it is true, countItems excludes footer
   * rows.
   */
  protected boolean loading = false;
  protected String nextPageKey = "";
  /**
   * "-1" means no key has been requested yet, so the first refreshIfChanged retries even for
   * an empty nextPageKey.
   */
  protected String lastRequestedKey = "-1";
  /**
   * Set by null data or a false loadItems result; it switches the footer from a spinner to
   * click-to-load text.
   */
  protected boolean endReached = false;
  
  public LoadMoreAdapter(Activity activity)
  {
    super(activity);
  }
  
  /**
   * Resetting lastRequestedKey lets a later footer click retry the same nextPageKey.
   */
  private void markExhausted()
  {
    this.lastRequestedKey = "-1";
    this.endReached = true;
  }
  
  /**
   * Retries at most once per nextPageKey change, so redrawing the footer does not fire repeated
   * requests.
   */
  private void refreshIfChanged()
  {
    // Example: nextPageKey "2" with lastRequestedKey "-1" sends retry("2") and records "2"; later
    // redraws send nothing until nextPageKey changes.
    if (!this.nextPageKey.equals(this.lastRequestedKey))
    {
      this.lastRequestedKey = this.nextPageKey;
      if (this.listener != null) {
        this.listener.retry(this.nextPageKey);
      }
    }
  }
  
  protected abstract int footerCount(boolean includeFooter);
  
  public abstract View createItemView(int position, View convertView, ViewGroup parent);
  
  public void setListener(Retryable retryable)
  {
    this.listener = retryable;
  }
  
  @Override
  public void appendItems(Object data)
  {
    if (data == null)
    {
      this.endReached = true;
    }
    else
    {
      footerCount(true);
      this.endReached = !loadItems(data, false);
    }
    // If countItems() is still below loadedCount, loading stays set. An exhausted source then
    // resets lastRequestedKey so a click can retry; otherwise loadMore fetches more.
    this.loading = !isAllListed();
    if (this.loading)
    {
      if (this.endReached) {
        markExhausted();
      } else {
        loadMore();
      }
    }
  }
  
  @Override
  protected abstract boolean loadItems(Object data, boolean reset);
  
  @Override
  public boolean loadData(Object data)
  {
    // Cleared before the base load, so countItems counts every row while loadedCount is being
    // recorded.
    this.loading = false;
    this.endReached = false;
    boolean loaded;
    if (!super.loadData(data))
    {
      loaded = false;
    }
    else
    {
      this.loading = !isAllListed();
      if (this.loading) {
        loadMore();
      }
      loaded = true;
    }
    return loaded;
  }
  
  @Override
  public void release()
  {
    this.listener = null;
    super.release();
  }
  
  public abstract String resolveKey(String key);
  
  protected abstract void loadMore();
  
  @Override
  public int countItems()
  {
    int count = getCount();
    // Example: 21 rows while loading, with footerCount(false) returning 1, gives 20.
    return (count > 0) && (this.loading) ? count - footerCount(false) : count;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View itemView;
    // The footer view is inflated fresh on every call rather than reusing convertView.
    if ((this.loading) && (!isAllListed()) && (position == getCount() - 1) && (this.listener != null))
    {
      itemView = this.inflater.inflate(R.layout.list_footer_layout, null);
      itemView.setOnClickListener(this);
      if (this.endReached)
      {
        ProgressBar progressBar = (ProgressBar)itemView.findViewById(R.id.item_progress);
        if (progressBar != null) {
          progressBar.setVisibility(View.GONE);
        }
        TextView textView = (TextView)itemView.findViewById(android.R.id.text1);
        if (textView != null) {
          textView.setText(this.context.getString(R.string.info_manualload));
        }
        // marks the footer that loads again when clicked
        itemView.setTag("firefox");
      }
      else
      {
        ProgressBar progressBar = (ProgressBar)itemView.findViewById(R.id.item_progress);
        if ((progressBar != null) && (progressBar.getVisibility() != View.VISIBLE)) {
          progressBar.setVisibility(View.VISIBLE);
        }
        TextView textView = (TextView)itemView.findViewById(android.R.id.text1);
        if (textView != null) {
          textView.setText(this.context.getString(R.string.info_loading));
        }
        // The request fires when the footer is drawn, and refreshIfChanged keeps repeated draws
        // from sending it again.
        refreshIfChanged();
      }
    }
    else
    {
      // Clears a String tag left on a reused footer view, so onClick does not treat a data row as
      // the footer.
      if ((convertView != null) && (convertView.getTag() != null) && (convertView.getTag() instanceof String)) {
        convertView.setTag(null);
      }
      itemView = createItemView(position, convertView, parent);
      notifyBind(position, itemView);
    }
    return itemView;
  }
  
  @Override
  public void onClick(View view)
  {
    if (view != null)
    {
      Object tag = view.getTag();
      // Retries only if nextPageKey differs from lastRequestedKey, which markExhausted reset to
      // "-1".
      if ((tag != null) && (tag instanceof String) && (((String)tag).equalsIgnoreCase("firefox"))) {
        refreshIfChanged();
      } else {
        super.onClick(view);
      }
    }
  }
}
