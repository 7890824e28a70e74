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
	
	
	/**
	 * Reports whether the opened book's text is detected as GB encoded.
	 */
	boolean isGbEncoded ();

	List loadChapters (int id);
	
	
	int computeMarkIndex (ReadMark mark);
	

	void close ();

	void deleteCache();

	Bitmap loadCover (Context c);
}
