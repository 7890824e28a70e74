/*
 * Supplies a reader, a read state and cover or thumbnail paths for a book path; ReaderManager
 * forwards its calls to the installed instance.
 */
package com.lorraro.wefound.reading;

/**
 * 书籍阅读器提供接口
 */
public interface ReaderFactory {
	
	BookReader createReader (String filePath);
	

	ReadState getReadState (String bookPath);

	
	String getBookCover (String bookPath);

	
	String getBookThumbnail (String bookPath);
}
