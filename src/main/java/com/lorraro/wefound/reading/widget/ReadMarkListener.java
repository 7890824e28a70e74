package com.lorraro.wefound.reading.widget;

import com.lorraro.wefound.reading.ReadMark;

/**
 * Receives a mark when it is selected or when it changes.
 */
public interface ReadMarkListener {
	public void onMarkSelected(ReadMark mark);
	public void onMarkChanged(ReadMark mark);
}
