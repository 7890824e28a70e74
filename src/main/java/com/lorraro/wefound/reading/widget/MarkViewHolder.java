/*
 * Caches the four child views of one mark list row so they can be reused.
 */
package com.lorraro.wefound.reading.widget;

import android.widget.ImageView;
import android.widget.TextView;

class MarkViewHolder
{
	TextView titleView;
	TextView subtitleView;
	ImageView ratioIcon;
	TextView valueView;
}
