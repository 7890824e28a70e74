package com.lorraro.wefound.reading;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Persistence for books, chapters, catalog elements and reading marks. Most methods are keyed by
 * book id, and a few by the book's url.
 */
public interface BookStorage {
	
	void closeDatabase ();
	
	int countChapterChars(int id, int markId, int start, int end, int startChar, int endChar);

	
	int countBookChars(String url, int id, int markId, int start, int end, int startChar, int endChar);

	
	List listChapters(int bookId);
	
	List listChaptersInRange (int bookId, int startIndex, int endIndex);

	void insertChapter(int bookId, int index, int level, int parentIndex, String title, int startOffset, String paragraphs, int firstLineOffset, String path, int iconId);

	void clearCache();

	void reset();

	void saveCover(Bitmap bitmap);

	void addCatalogElement(CatalogElement element);

	void saveBook(String url, int bookId, String path, int chapterCount);

	void saveCatalog(List elements);

	boolean hasBook(String url);

	int insertMark(ReadMark mark);

	/**
	 * Maps a url to the book id that the id-based methods take.
	 */
	int findBookId(String url);

	List listMarks(int bookId, int markId);

	void deleteBook (int bookId);

	ReadMark getCurrentMark(int bookId);

	ReadMark getLastMark(int bookId);

	void updateMarkRecord (ReadMark mark);

	ReadMark getMarkByIndex(int index);

	ReadMark getMarkAt();

	String getBookPath ();
}
