/*
 * A REFERENCE_ITEM made of a label, a value and a url, all starting empty.
 */
package com.lorraro.wefound.model;

public class ReferenceItem extends ContentItem {
	private String label = "";
	private String value = "";
	private String url = "";
	
	public ReferenceItem() {
		super(ContentItem.REFERENCE_ITEM);
	}
	
	public ReferenceItem(String label, String value, String url) {
		this();
		this.label = label;
		this.value = value;
		this.url = url;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	//Get display text
	public String getDisplayText() {
		// If the label is null or empty, the value is returned alone. For example, label "Page"
		// and value "12" give "Page: 12".
		String displayText = value;
		if(label != null && label.length() > 0) {
			displayText = label + ": " + value;
		}
		return displayText;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
