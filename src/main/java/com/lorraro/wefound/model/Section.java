/*
 * An annotation node with a level, title, leaf flag and content. It also has two lists that are
 * created on first use: one for ContentItem children and one stack of values.
 */
package com.lorraro.wefound.model;

import java.util.ArrayList;
import java.util.List;

public class Section {
	private int level = 0;
	private String title = "";
	private boolean leaf = false;
	private String content = "";
	private List children = null;
	private List values = null;
  
	public Section() {
		    
	}
	  
	public Section(int level, String title, boolean leaf, String content) {
		this();
		this.level = level;
		this.title = title;
		this.leaf = leaf;
		this.content = content;
	}
	  	  
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void addChild(ContentItem item) {
		if(null == children) children = new ArrayList();
	    children.add(item);
	}

	/**
	 * Inserts at index 0, so the values behave as a stack. After pushValue(a) and then
	 * pushValue(b), peekValue returns b.
	 */
	public void pushValue(Object value) {
		if(null == values) values = new ArrayList();
	    values.add(0, value);
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}

	public String getTitle() {
	    return this.title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isLeaf() {
		return leaf;
	}

	public String getContent() {
		return content;
	}

	public Object peekValue() {
		// Returns null before the first push. Nothing removes values, so once the list exists
		// get(0) always finds an element.
		return (values == null) ? null : values.get(0);
	}
	  

}
