/*
 * Holds the background and edge bitmaps of a theme with its colour values; recycle frees both
 * bitmaps, skipping any that is null or already recycled.
 */
package com.lorraro.wefound.reading.widget;

import android.graphics.Bitmap;

public class BitmapHolder
{
  public Bitmap backgroundEdge;
  public Bitmap background;
  public int themeIndex = -1;
  public int fontColor = 0;
  public int titleColor = 0;


  public void recycle()
  {

    if (backgroundEdge != null && !backgroundEdge.isRecycled())
    {
      backgroundEdge.recycle();
    }

    if (background != null && !background.isRecycled())
    {
      background.recycle();
    }
  }
}
