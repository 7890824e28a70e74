/*
 * Holds one book's library record, built either from a locally opened book plus its path or from a
 * server catalog entry. The empty constructor sets every string to "" and every count to 0. Both
 * other constructors start from it, so text fields stay non-null unless a source getter returns
 * null.
 */
package com.lorraro.wefound.ebook.entity;

import com.lorraro.util.FileCopier;
import com.lorraro.util.HashUtil;
import com.lorraro.wefound.model.ContentItem;
import com.lorraro.wefound.model.NumberItem;
import com.lorraro.wefound.model.ReferenceItem;
import com.lorraro.wefound.model.TextItem;

import java.util.List;

public class BookInfo2 {
	/**
	 * An id that starts with one of these prefixes is kept with the prefix removed. The first
	 * match in array order wins.
	 */
	public static final String[] CUS_PREFIXES = {"ZWCUS", "ZWMBCUS", "FOUNDERCUS", "FOREADEB"};
	
	public String bookId;
	public String title;
	public String sortTitle;
	public String filePath;
	public String author;
	public String coAuthor;
	public String cover;
	public int pageCount;
	public int hasPrefix;
	public int fileType;
	public float progress;
	public int readCount;
	public int status;
	public long lastReadTime;
	public long size;
	public long modifiedTime;
	public long addedTime;
	
	public BookInfo2()
	{
		bookId = "";
		title = "";
		sortTitle = "";
		filePath = "";
		author = "";
		coAuthor = "";
		cover = "";
		pageCount = 0;
		hasPrefix = 0;
		status = 0;
	}
	
	public BookInfo2(com.lorraro.wefound.reading.BookInfo2 book, String path, String defaultAuthor)
	{
		this();
		// Without parsed metadata, the id is the hash of the path and the title comes from the
		// file name.
		if (book == null){
			bookId = HashUtil.hash(path);
			author = defaultAuthor;
			title = FileCopier.getFileTitle(path);
			filePath = path;
			sortTitle = title;
		}
		else{
			bookId = book.getBookName();
			title = book.getBookName();
			sortTitle = book.getAuthor();
			author = book.getCover();
			coAuthor = book.getIntro();
			filePath = path;

			// Strip a known customer prefix from the id; otherwise derive the id from the path.
			boolean hasPref = false;
			if(bookId != null && bookId.length() > 0)
			{
				for(int i = 0; i < BookInfo2.CUS_PREFIXES.length; i++)
				{
					// For example, "ZWCUS123" becomes id "123" with hasPrefix set to 1. An id that
					// matches no prefix is replaced by the hash of the path.
					if(bookId.startsWith(BookInfo2.CUS_PREFIXES[i]))
					{
						bookId = bookId.substring(BookInfo2.CUS_PREFIXES[i].length());
						hasPref = true;
						hasPrefix = 1;
						break;
					}
				}
			}
			if(!hasPref)
			{
				bookId = HashUtil.hash(path);
			}
			if (author == null || author.length() == 0) {
				author = defaultAuthor;
			}
		}
	}
	
	public BookInfo2(com.lorraro.wefound.model.BookInfo2 bookInfo)
	{
		this();
		bookId = bookInfo.getName();
		title = bookInfo.getDescription();
		sortTitle = title;
		filePath = bookInfo.getTitle();
		List<ContentItem> items = bookInfo.getItems();
		if ( items != null && items.size() > 0) {
			boolean isFirst = true;
			int size = items.size();
			for (int i=0; i<size; i++) {
				ContentItem item = items.get(i);
				int type = item.getType();
				switch (type) {
				// The first reference item sets author. Each later one overwrites coAuthor, so
				// only the last one is kept.
				case ContentItem.REFERENCE_ITEM:
					if (isFirst) {
						isFirst = false;
						author = ((ReferenceItem) item).getValue();
					}
					else {
						coAuthor = ((ReferenceItem) item).getValue(); 
					}
					break;
				case ContentItem.NUMBER_ITEM:
					// Throws NumberFormatException when the value is not a plain integer.
					pageCount = Integer.parseInt(((NumberItem) item).getValue());
					break;
				case ContentItem.TEXT_ITEM:
					// cover starts as "", so the first text item always passes this check. A later
					// item is skipped only if an earlier key was null.
					if (cover != null) {
						cover = ((TextItem) item).getKey();
					}
					break;
				default:
					break;
				}
			}
		}
	}
	
	public String getDisplayTitle()
	{
		if(sortTitle != null && sortTitle.length() > 0){
			return sortTitle;
		}
		return title;
	}
}
