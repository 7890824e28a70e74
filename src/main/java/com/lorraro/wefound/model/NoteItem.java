/*
 * A NOTE_ITEM content item that holds note text and a comment, both starting empty.
 */
package com.lorraro.wefound.model;

public class NoteItem extends ContentItem {
	private String text = "";
	private String comment = "";
	
	public NoteItem() {
		super(ContentItem.NOTE_ITEM);
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

}
