/*
 * Callback for page events by position: a bitmap being ready, visibility, selection, and pages
 * removed, inserted or updated.
 */
package com.lorraro.wefound.reading.widget;

import android.graphics.Bitmap;

public interface PageLoadListener
{
  void onBitmapReady(int position, Bitmap bitmap);

  void onPageVisibility(int position, boolean visible);

  void onPageSelected(int position);

  void onPageRemoved(int position);

  void onPageInserted(int position);

  void onPageUpdated(int position);
}
