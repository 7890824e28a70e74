/*
 * Holds a book's descriptive strings: title, author, cover, intro and category. Each starts as ""
 * rather than null, so a getter returns "" until its setter is called; category can be set but has
 * no getter here.
 */
package com.lorraro.wefound.reading;

/**
 * 书籍描述信息
 */
public class BookInfo2 {
	
	/** 书籍标题 */
	protected String bookName = "";
	
	/** 作者 */
	protected String author = "";
	
	/** 封面 */
	protected String cover = "";
	
	/** 简介 */
	protected String intro = "";
	
	/** 分类 */
	protected String category = "";
	
	
	public String getBookName () {
		return bookName;
	}
	
	public void setBookName (String name) {
		this.bookName = name;
	}
	
	public String getAuthor () {
		return author;
	}
	
	public void setAuthor (String author) {
		this.author = author;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getIntro () {
		return intro;
	}
	
	public void setIntro (String description) {
		this.intro = description;
	}
	
	public void setCategory (String category) {
		this.category = category;
	}
}
