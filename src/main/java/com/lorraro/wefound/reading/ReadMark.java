/*
 * Holds one reading mark of a book as mutable fields behind getters and setters: its type and ids,
 * excerpt and remark, text offsets, style, word count, progress, page index and time. Only the
 * full constructor cleans the excerpt by trimming spaces from both ends, while setExcerpt stores
 * it unchanged.
 */
package com.lorraro.wefound.reading;

import android.os.Parcel;
import android.os.Parcelable;

public class ReadMark implements Parcelable {
	protected int type = 0;
	protected int uid = 0;
	protected String bookId = "";
	protected String markId = "";
	protected String excerpt = "";
	protected String remark = "";
	protected int startOffset = 0;
	protected int endOffset = 0;
	protected int style = 0;
	protected int wordCount = 0;
	protected float progress = 0;
	protected int pageIndex = 0;
	/**
	 * Has no initializer, so it stays 0 unless a constructor or setTimestamp sets it.
	 */
	protected long timestamp;
	
	
	public ReadMark () {
	}
	
	public ReadMark (int type) {
		this();
		this.type = type;
	}
	
	public ReadMark (int type, String markId) {
		this();
		this.type = type;
		this.markId = markId;
	}
	
	/**
	 * This is the only constructor that sets offsets, style, counts, progress and timestamp; uid,
	 * bookId and pageIndex keep their defaults.
	 */
	public ReadMark(int type, String excerpt, String remark, String markId,
			int startOffset, int endOffset, int style, int wordCount,
			float progress, long timestamp) {
		this ();
		this.type = type;
		this.excerpt = trimIdeographicSpaces(excerpt);
		this.remark = remark;
		this.markId = markId;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.style = style;
		this.wordCount = wordCount;
		this.progress = progress;
		this.timestamp = timestamp;
	}
	
	public int getUid () {
		return this.uid;
	}
	
	public void setProgress(float progress) {
		this.progress = progress;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
	
	public String getBookId () {
		return this.bookId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setMarkId(String markId) {
		this.markId = markId;
	}
	
	public String getMarkId () {
		return this.markId;
	}
	
	
	public void setStartOffset(int startOffset) {
		this.startOffset = startOffset;
	}

	/**
	 * Unlike the full constructor, stores the excerpt without trimming it.
	 */
	public void setExcerpt(String excerpt) {
		this.excerpt = excerpt;
	}
	
	public int getType () {
		return this.type;
	}

	public void setEndOffset(int endOffset) {
		this.endOffset = endOffset;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public String getExcerpt() {
		return excerpt;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
	
	/**
	 * Null and empty input are returned as they are.
	 */
	public String trimIdeographicSpaces (String paragraph) {
		String text = paragraph;
		
		if (text != null && text.length() > 0) {

			String whiteSpaces = String.valueOf ("　");
			text = text.trim ();
			while (text.startsWith(whiteSpaces)) {
				text = text.substring(1, text.length ()).trim ();
			}
			while (text.endsWith(whiteSpaces)) {
				text = text.substring(0, text.length () - 1).trim();
			}
		}
		
		return text;
	}

	public void setStyle(int style) {
		this.style = style;
	}
	
	public String getRemark () {
		return remark;
	}

	public void setWordCount(int wordCount) {
		this.wordCount = wordCount;
	}
	
	public int getStartOffset () {
		return this.startOffset;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
	
	public int getEndOffset () {
		return endOffset;
	}
	
	public int getStyle () {
		return style;
	}
	
	public int getWordCount () {
		return wordCount;
	}
	
	public float getProgress () {
		return progress;
	}
	
	public int getPageIndex () {
		return pageIndex;
	}
	
	public long getTimestamp () {
		return timestamp;
	}
}
