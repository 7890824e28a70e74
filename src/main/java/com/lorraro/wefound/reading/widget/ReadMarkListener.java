package com.lorraro.wefound.reading.widget;

import com.lorraro.wefound.reading.ReadMark;

/**
 * Receives a bookmark after it is added to or removed from the current page.
 */
public interface ReadMarkListener {
	public void onBookmarkAdded(ReadMark mark);
	public void onBookmarkRemoved(ReadMark mark);
}
