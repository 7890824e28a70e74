/*
 * Holds a book's content as three lists: chapters, highlights and notes. Each list stays null
 * until its first add, so the getters can return null. addAnnotation sorts a Section by isLeaf,
 * sending leaf sections to highlights and all others to notes.
 */
package com.lorraro.wefound.model;

import java.util.ArrayList;
import java.util.List;

public class BookContent extends SourceInfo {
	private List chapters = null; //Chapter list
	private List highlights = null;
	private List notes = null; //Lists of notes
	   
    public BookContent() {
    
	}
	
	public void addHighlight(Section item) {
		// This check runs only when assertions are enabled. Without it, a non-leaf section is
		// added here too.
		assert item.isLeaf();
		if(null == highlights) highlights = new ArrayList();
	    highlights.add(item);
	}
	
	public void addChapter(ChapterEntry item) {
		if(null == chapters) chapters = new ArrayList();
	    chapters.add(item);
	}
	
	//Set chapter list
	public void setChapters(List list) {
		// Replaces the chapter list with the caller's list as given, null included.
		this.chapters = list;
	}
	
	//Get chapters
	public List getChapters() {
		return chapters;
	}
	
	public void addNote(Section item) {
		assert !item.isLeaf();
		if(null == notes) notes = new ArrayList();
	    notes.add(item);
	}

	//Get list of highlights
	public List getHighlights() {
		return highlights;
	}
	
	public void addAnnotation(Section item) {
		if(item.isLeaf()) addHighlight(item);
		else addNote(item);
	}
	
	public List getNotes() {
		return notes;
	}
}
