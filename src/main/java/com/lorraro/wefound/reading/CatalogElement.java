/*
 * A catalogue entry that is read only through getters. getCatalogName returns the same title as
 * getTitle. The anchor bytes are stored and returned as the very array passed in.
 */
package com.lorraro.wefound.reading;

/**
 * 目录元素: one entry of a book's catalogue, with the anchor the reader jumps to.
 */
public class CatalogElement {
	protected int id;
	protected int level;
	protected String title;
	protected int anchorBlockId;
	protected byte[] anchorName;
	
	public CatalogElement (int id, int level, String title, int anchorBlockId, byte[] anchorName) {
		this.id = id;
		this.level = level;
		this.title = title;
		this.anchorBlockId = anchorBlockId;
		this.anchorName = anchorName;
	}
	
	public int getId () {
		return id;
	}
	
	public int getLevel () {
		return level;
	}
	
	public String getTitle () {
		return title;
	}
	
	public String getCatalogName () {
		return title;
	}
	
	public int getAnchorBlockId () {
		return anchorBlockId;
	}
	
	public byte[] getAnchorName () {
		return anchorName;
	}
}
