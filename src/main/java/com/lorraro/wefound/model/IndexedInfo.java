/*
 * A BookInfo2 with a position index and an href.
 */
package com.lorraro.wefound.model;

public class IndexedInfo extends BookInfo2 {
	protected int index = 0;
	protected String href = null;
	/**
	 * This separate String id starts as null, and getId and setId use it.
	 */
	protected String id = null;

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
