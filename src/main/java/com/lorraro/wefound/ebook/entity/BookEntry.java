/*
 * Fixed at construction, this holds a book id and two thumbnail paths, exposed only through
 * getters.
 */
package com.lorraro.wefound.ebook.entity;

/**
 * Thumb row of a book: the paths of its large and small cover thumbnails.
 */
public class BookEntry {
	private String id;
	private String largeThumb;
	private String smallThumb;

	public BookEntry(String id, String largeThumb, String smallThumb) {
		this.id = id;
		this.largeThumb = largeThumb;
		this.smallThumb = smallThumb;
	}

	public String getId() {
		return id;
	}

	public String getLargeThumb() {
		return largeThumb;
	}

	public String getSmallThumb() {
		return smallThumb;
	}
}
