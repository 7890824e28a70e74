/*
 * Groups one list row's text, icon, progress, checkbox and layout views in a single object. It has
 * no behaviour, and each field stays null until code assigns it.
 */
package com.lorraro.wefound.widget;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

class ListItemHolder {
  TextView authorText;
  ImageView divider;
  TextView countText;
  TextView dateText;
  ProgressBar downloadBar;
  TextView extraText;
  LinearLayout infoLayout;
  ImageView iconLeft;
  ImageView iconRight;
  ImageView statusIcon;
  LinearLayout actionLayout;
  ProgressBar loadingBar;
  TextView percentText;
  CheckBox selectBox;
  TextView valueText;
  TextView subtitleText;
  ImageView thumbnail;
  TextView titleText;
}
