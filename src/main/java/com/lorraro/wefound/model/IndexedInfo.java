package com.lorraro.wefound.model;

/**
 * A BookInfo2 with an int position, 0 unless set.
 */
public class IndexedInfo extends BookInfo2 {
	protected int index = 0;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
