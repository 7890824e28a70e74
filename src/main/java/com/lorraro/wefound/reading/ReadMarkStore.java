package com.lorraro.wefound.reading;

import android.content.Context;

import java.util.List;

/**
 * 阅读标记的存储接口
 *
 */
public interface ReadMarkStore {
	
	/**
	 * Marks are addressed by book id, and single marks by book id plus an index.
	 */
	List loadMarks (int bookId, String bookTitle);
	
	ReadMark findMark (int bookId, int index);
	
	ReadMark findMarkByBook (int bookId, String bookTitle);
	
	/**
	 * Takes the whole list for one book; saveMark adds a single mark.
	 */
	void saveMarks (int bookId, List markList);
	
	/**
	 * 添加一个阅读标记
	 * @param mark 阅读标记
	 * @return 成功标记true
	 */
	boolean saveMark (ReadMark mark);
	
	boolean deleteMark (int bookId, int index);
	
	boolean updateMark (int bookId, int chapter, int start, int end, int style);
	
	/**
	 * @param context
	 * @param path
	 * @return 成功返回true，失败false
	 */
	boolean importMarks (Context context, String path);
	
	void clear ();
	
	/**
	 * @param bookId 书籍ID
	 * @param list 阅读标记列表
	 */
	void replaceMarks(int bookId, List list);
}
