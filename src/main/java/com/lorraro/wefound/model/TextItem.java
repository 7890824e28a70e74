/*
 * A TEXT_ITEM that holds a key/value pair, both starting empty. The key can be read back.
 */
package com.lorraro.wefound.model;

public class TextItem extends ContentItem {
	private String key = "";
	private String value = "";
	
	public TextItem() {
		super(ContentItem.TEXT_ITEM);
	}
	
	public TextItem(String key, String value) {
		this();
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
