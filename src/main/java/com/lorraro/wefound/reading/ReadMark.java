package com.lorraro.wefound.reading;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A reading mark for a passage of a book: its offsets, style, word count, progress and timestamp.
 * Fields start at 0 or the empty string, except timestamp.
 */
public class ReadMark implements Parcelable {
	protected int chapterId = 0;
	protected int chapterTitle = 0;
	protected String title = "";
	protected String bookTitle = "";
	protected String excerpt = "";
	protected String remark = "";
	protected int startOffset = 0;
	protected int endOffset = 0;
	protected int style = 0;
	protected int wordCount = 0;
	protected float progress = 0;
	protected int pageIndex = 0;
	protected long timestamp;
	
	
	public ReadMark () {
	}
	
	public ReadMark (int bookId) {
		this();
		this.chapterId = bookId;
	}
	
	public ReadMark (int bookId, String bookTitle) {
		this();
		this.chapterId = bookId;
		this.bookTitle = bookTitle;
	}
	
	/**
	 * Only this constructor trims the excerpt; setExcerpt stores its value as given.
	 */
	public ReadMark(int chapter, String para, String text, String title,
			int startIndex, int endIndex, int style, int size,
			float percentage, long date) {
		this ();
		this.chapterId = chapter;
		this.excerpt = trimIdeographicSpaces(para);
		this.remark = text;
		this.bookTitle = title;
		this.startOffset = startIndex;
		this.endOffset = endIndex;
		this.style = style;
		this.wordCount = size;
		this.progress = percentage;
		this.timestamp = date;
	}
	
	/**
	 * getChapterId and setChapterId use the chapterTitle field, while getBookId and setBookId use
	 * chapterId.
	 */
	public int getChapterId () {
		return this.chapterTitle;
	}
	
	public void setProgress(float progress) {
		this.progress = progress;
	}

	public void setChapterId(int chapterId) {
		this.chapterTitle = chapterId;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setChapterTitle(String chapterTitle) {
		this.title = chapterTitle;
	}
	
	public String getChapterTitle () {
		return this.title;
	}

	public void setBookId(int chapterId) {
		this.chapterId = chapterId;
	}

	public void setBookTitle(String title) {
		this.bookTitle = title;
	}
	
	public String getBookTitle () {
		return this.bookTitle;
	}
	
	
	public void setStartOffset(int startIndex) {
		this.startOffset = startIndex;
	}

	public void setExcerpt(String para) {
		this.excerpt = para;
	}
	
	public int getBookId () {
		return this.chapterId;
	}

	public void setEndOffset(int endIndex) {
		this.endOffset = endIndex;
	}

	public void setRemark(String text) {
		this.remark = text;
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
	
	public String trimIdeographicSpaces (String paragraph) {
		String text = paragraph;
		
		if (text != null && text.length() > 0) {

			String whiteSpaces = String.valueOf ("　");
			text = text.trim ();
			// Each pass removes one full-width space and trims again, so mixed runs of both kinds
			// are removed.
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
