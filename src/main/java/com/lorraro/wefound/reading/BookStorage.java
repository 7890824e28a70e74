package com.lorraro.wefound.reading;

import android.graphics.Bitmap;

import java.util.List;

/**
 * The paging engine of an open book: layout, skin, font, rendering, positions, and the marks,
 * highlights and notes it keeps (XebReader).
 */
public interface BookStorage {
	
	void closeBook ();
	
	int setLayout(int id, int markId, int start, int end, int startChar, int endChar);

	
	int openBook(String url, int id, int markId, int start, int end, int startChar, int endChar);

	
	List listNotes(int bookId);
	
	List handlePen (int bookId, int startIndex, int endIndex);

	void initSkin(int bookId, int index, int level, int parentIndex, String title, int startOffset, String paragraphs, int firstLineOffset, String path, int iconId);

	void uninitInterface();

	void clearSelection();

	void drawPage(Bitmap bitmap);

	void gotoCatalog(CatalogElement element);

	void applyTheme(String url, int bookId, String path, int chapterCount);

	void setMarks(List elements);

	boolean initInterface(String url);

	int deleteMark(ReadMark mark);

	/**
	 * Sets the font file the pages are laid out with.
	 */
	int setFontPath(String url);

	List findNotesAt(int bookId, int markId);

	void setFontSize (int bookId);

	ReadMark getCurrentMark();

	ReadMark addHighlight(int bookId);

	void gotoMark (ReadMark mark);

	ReadMark getMarkByIndex(int index);

	ReadMark addNote(int index);

	String getSelectedText ();
}
