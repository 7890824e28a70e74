/*
 * Base class holding a numeric id, which starts at 0, and a source string, which starts as null.
 */
package com.lorraro.wefound.model;

public class SourceInfo {
	private int id = 0;
	private String source = null;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setSource(String source) {
		this.source = source;
	}
	
	
}
