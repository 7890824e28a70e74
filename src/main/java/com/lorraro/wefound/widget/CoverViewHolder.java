/*
 * Keeps one cover row's image and text views together.
 */
package com.lorraro.wefound.widget;

import android.widget.ImageView;
import android.widget.TextView;

class CoverViewHolder {
  ImageView cover;
  TextView positionText;
  TextView titleText;
  TextView subtitleText;
}
