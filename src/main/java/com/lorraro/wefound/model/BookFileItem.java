/*
 * A mutable pair of book id and file path. Both start as empty strings, not null, until set.
 */
package com.lorraro.wefound.model;

/**
 * A book id with the path of its file.
 */
public class BookFileItem {
	private String id = "";
	private String path = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
