/*
 * A table-of-contents entry with a nesting level, start and end positions and a title. Child
 * BookInfo2 entries can be attached to it.
 */
package com.lorraro.wefound.model;

import java.util.ArrayList;
import java.util.List;

public class ChapterEntry {
	private String name = "";
	private String path = "";
	private int level = 0;
	private String url = "";
	private String title = "";
	private int startPosition = 0;
	private int endPosition = 0;
	/**
	 * Stays null until addEntry creates it, so getEntries returns null for an entry with no
	 * children.
	 */
	private List entries = null;
  
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Appends in call order, so children keep the order they were added in.
	 */
	public void addEntry(BookInfo2 entry) {
		if(null == entries) entries = new ArrayList();
	    entries.add(entry);
	}

	public void setName(String name) {
		this.path = name;
	}

	public String getPath() {
		return url;
	}

	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}

	public void setPath(String path) {
		this.url = path;
	}

	public int getStartPosition() {
	    return startPosition;
	}

	public void setEndPosition(int endPosition) {
		this.endPosition = endPosition;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getEndPosition() {
		return endPosition;
	}

	public List getEntries() {
		return entries;
	}
}
