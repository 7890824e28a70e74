/*
 * Base class for typed content entries. The type code, one of the four constants, is fixed at
 * construction and read through getType.
 */
package com.lorraro.wefound.model;

public class ContentItem {
	protected int type;
	
	public static final int TEXT_ITEM = 1;
	public static final int NUMBER_ITEM = 2;
	public static final int REFERENCE_ITEM = 3;
	public static final int NOTE_ITEM = 4;

	public ContentItem(int type) {
		this.type = type;
	}
	
	public int getType() {
		return type;
	}

}
