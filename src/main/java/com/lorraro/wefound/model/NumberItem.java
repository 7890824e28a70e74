/*
 * A NUMBER_ITEM that keeps its number as a string. BookInfo2 parses it to read the page number and
 * writes it back to set one.
 */
package com.lorraro.wefound.model;

public class NumberItem extends ContentItem {
	private String value = "";
	
	public NumberItem() {
		super(ContentItem.NUMBER_ITEM);
	}
	
	public NumberItem(String value) {
		this();
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
