package com.lorraro.wefound.reading.widget;

import android.graphics.Bitmap;

public class BitmapHolder
{
  public Bitmap thumbnail;
  public Bitmap bitmap;
  public int position = -1;
  public int width = 0;
  public int height = 0;


  /**
   * Skips null or already recycled bitmaps, so calling this twice does no harm.
   */
  public void recycle()
  {

    if (thumbnail != null && !thumbnail.isRecycled())
    {
      thumbnail.recycle();
    }

    if (bitmap != null && !bitmap.isRecycled())
    {
      bitmap.recycle();
    }
  }
}
