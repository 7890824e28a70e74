/*
 * Keeps a book's catalog in a list that is created on the first addElement, so getElements returns
 * null until something is added.
 */
package com.lorraro.wefound.reading;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍目录
 *
 */
public class Catalog {
	
	/** 目录元素列表*/
	List elements;
	
	public List getElements(){
		return elements;
	}
	
	
	public void addElement(CatalogElement element){
		if (elements == null)
			elements =  new ArrayList();
		
		elements.add (element);
	}
}
