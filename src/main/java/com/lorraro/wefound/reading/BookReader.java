/*
 * Contract for reading one e-book file, created by ReaderFactory; in LocalBookReader, open stores
 * the path that the later calls act on.
 */
package com.lorraro.wefound.reading;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

/**
 * 电子书阅读器接口
 */
public interface BookReader {
	boolean open (String path);

	BookInfo2 getBookInfo ();
	
	
	Catalog getCatalog ();
	
	
	boolean isGbEncoded ();

	List loadNotes (int type);
	
	
	int deleteNote (ReadMark mark);
	

	void close ();

	void deleteBook();

	Bitmap loadCover (Context c);
}
