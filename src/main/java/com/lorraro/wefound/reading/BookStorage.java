package com.lorraro.wefound.reading;

import android.graphics.Bitmap;

import java.util.List;

/**
 * The paging engine of an open book: layout, skin, font, rendering, positions, and the marks,
 * highlights and notes it keeps (XebReader).
 */
public interface BookStorage {
	
	void closeBook ();
	
	int setLayout(int width, int height, int left, int top, int right, int bottom);

	
	int openBook(String path, int left, int top, int right, int bottom, int width, int height);

	
	List listNotes(int contentType);
	
	List handlePen (int x, int y, int action);

	void initSkin(int skin, int bgStatus, int bgColor, int textColor, String imagePath, int fontColor, String noteIconPath, int lineSpace, String skinPath, int fontSize);

	void uninitInterface();

	void clearSelection();

	void drawPage(Bitmap bitmap);

	void gotoCatalog(CatalogElement element);

	void applyTheme(String imagePath, int fontColor, String noteIconPath, int lineSpace);

	void setMarks(List elements);

	boolean initInterface(String appPath);

	int deleteMark(ReadMark mark);

	/**
	 * Sets the font file the pages are laid out with.
	 */
	int setFontPath(String fontPath);

	List findNotesAt(int x, int y);

	void setFontSize (int fontSize);

	ReadMark getCurrentMark();

	ReadMark addHighlight(int color);

	void gotoMark (ReadMark mark);

	ReadMark getMarkByIndex(int index);

	ReadMark addNote(int pageIndex);

	String getSelectedText ();
}
