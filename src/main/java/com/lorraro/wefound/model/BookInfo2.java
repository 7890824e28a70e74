package com.lorraro.wefound.model;

import java.util.ArrayList;
import java.util.List;

public class BookInfo2 {
	protected String id = "";
	protected String name = "";
	protected String sortName = "";
	protected String description = "";
	protected String title = "";
	protected String path = "";
	protected String coverUrl = "";
	protected String author = "";
	
	protected String creator = "";
	protected String publisher = "";
	protected String language = "";
	protected String date = "";
	protected String type = "";
	protected boolean loaded = false;
	/**
	 * Raw list of ContentItem subclasses, possibly with null entries; null until the first
	 * setItemAt or addItem.
	 */
	protected List items = null; //Heterogeneous content
	
	protected String source = null;
	
	public BookInfo2() {
		
	}
	
	public BookInfo2(String name) {
		this();
		this.name = name;
	}
	
	/**
	 * Returns the item of this type at the given index among the items of that type (0 for the
	 * first), or null when there is no such item or no items yet.
	 */
	public ContentItem findItem(int type, int index) {
		ContentItem item = null;
		for(int i = 0, size = items == null ? 0 : items.size(); i < size; i++) {
			item = (ContentItem) items.get(i);
			if(null != item && item.getType() == type && 0 == index--)  {
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Negative indexes are ignored. Gaps get new ContentItems of the item's type, or nulls for a
	 * null item. Example: size 1, index 3 adds fillers at 1 and 2, then appends at 3.
	 */
	public void setItemAt(int index, ContentItem item) {
		if(items == null) items = new ArrayList();
		//Pad the list up to the index
		if(index >= 0) {
			while(items.size() < index) items.add((item != null) ? new ContentItem(item.getType()) : null);
			if(index < items.size()) {
				items.set(index, item);
			} else {
				items.add(item);
			}
		}
	}
	
	public void addItem(ContentItem item) {
		if(items == null) items = new ArrayList();
		items.add(item);
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	/**
	 * Parses the first NUMBER_ITEM, or returns -1 if there is none. items and its entries must be
	 * non-null, an entry typed NUMBER_ITEM must be a NumberItem, and a non-numeric value throws
	 * NumberFormatException.
	 */
	public int getPageNumber() {
		for (Object item : items) {
			if (((ContentItem)item).getType() == ContentItem.NUMBER_ITEM) {
				String val = ((NumberItem) item).getValue();
				return Integer.parseInt(val);
			}
		}
		return -1;
	}

	/**
	 * Changes only the first NUMBER_ITEM; without one nothing is added.
	 */
	public void setPageNumber(int number) {
		for (Object item : items) {
			if (((ContentItem)item).getType() == ContentItem.NUMBER_ITEM) {
				NumberItem numberItem = (NumberItem) item;
				numberItem.setValue(String.valueOf(number));
				return;
			}
		}
	}

	//Sort name
	public void setSortName(String sortName) {
		this.sortName = sortName;
	}
	
	//Name
	public void setName(String name) {
		this.name = name;
	}

	//Get name
	public String getName() {
		return name;
	}

	//Description
	public void setDescription(String description) {
		this.description = description;
	}

	//Get sort name
	public String getSortName() {
		return sortName;
	}

	//Title
	public void setTitle(String title) {
		this.title = title;
	}

	//Get description
	public String getDescription() {
		return description;
	}

	//Path
	public void setPath(String path) {
		this.path = path;
	}

	//Get title
	public String getTitle() {
		return title;
	}

	//Set coverurl
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	//Get path
	public String getPath() {
		return path;
	}

	//Author
	public void setAuthor(String author) {
		this.author = author;
	}

	//Get author
	public String getAuthor() {
		return author;
	}

	//Creator
	public void setCreator(String creator) {
		this.creator = creator;
	}

	//Get creator
	public String getCreator() {
		return creator;
	}

	//Set publisher
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	//Get publisher
	public String getPublisher() {
		return publisher;
	}

	//Language
	public void setLanguage(String language) {
		this.language = language;
	}

	//Get language
	public String getLanguage() {
		return language;
	}

	//Date
	public void setDate(String date) {
		this.date = date;
	}

	//Get date
	public String getDate() {
		return date;
	}


	//Item type
	public void setType(String type) {
		this.type = type;
	}

	//Get  type
	public String getType() {
		return type;
	}

	//Set source
	public void setSource(String source) {
		this.source = source;
	}

	//Get list items
	public List getItems() {
		return items;
	}

	//Get source
	public String getSource() {
		return this.source;
	}

	//Get display name
	public String getDisplayName() {
		//Get display name
		String displayName = title;
		// Falls back to name when title is null or empty.
		if(null == displayName || displayName.length() == 0) displayName = name;
		return displayName;
	}

	//Description, else sort name, else value of the first reference item
	public String getDescriptionOrItem() {
		//Check description
		String text = null;
		if(null != description && description.length() > 0) {
			text = description;
		} else if(null != sortName && sortName.length() > 0) { //Sort name
			text = sortName;
		} else { //Check first reference content item
			// Returns null when no reference item exists or no items were added.
			ContentItem textItem = null;
			for(int i = 0, size = items == null ? 0 : items.size(); i < size; i++) {
				textItem = (ContentItem) items.get(i);
				if(null != textItem && textItem.getType() == ContentItem.REFERENCE_ITEM) {
					text = ((ReferenceItem) textItem).getValue();
					break;
				}
			}
		}
		return text;
	}

}
