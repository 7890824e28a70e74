/*
 * Caches the views of one row, looked up once in ReadMarkAdapter2.getView and stored as the row's
 * tag.
 */
package com.lorraro.wefound.reading.widget;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class ReadMarkViewHolder
{
  TextView titleView;
  TextView subtitleView;
  ImageView ratioView;
  TextView valueView;
  CheckBox checkBox;
}
