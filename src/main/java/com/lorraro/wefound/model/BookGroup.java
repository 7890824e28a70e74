/*
 * A named group of BookInfo2 books. The list is created on the first addBook, so getBooks returns
 * null before that.
 */
package com.lorraro.wefound.model;

import java.util.ArrayList;
import java.util.List;

public class BookGroup extends SourceInfo {
	private String name = "";
	private List books = null;
	
	public void addBook(BookInfo2 book) {
		if(null == books) books = new ArrayList();
	    books.add(book);
	}
	
	public List getBooks() {
		return books;
	}

}
