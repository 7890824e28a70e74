package com.lorraro.wefound.reading;

import android.content.Context;

import java.util.List;

/**
 * 阅读标记的存储接口
 *
 */
public interface ReadMarkStore {
	
	/**
	 * Marks are addressed by type, and single marks by type plus an id.
	 */
	List loadMarks (int type, String key);
	
	ReadMark findMark (int type, int id);
	
	ReadMark findMarkByBook (int type, String value);
	
	/**
	 * Takes the whole list for one type; saveMark adds a single mark.
	 */
	void saveMarks (int type, List marks);
	
	/**
	 * 添加一个阅读标记
	 * @param mark 阅读标记
	 * @return 成功标记true
	 */
	boolean saveMark (ReadMark mark);
	
	boolean deleteMark (int type, int id);
	
	boolean deleteMarksAt (int type, int topPage, int readRatio, int readCount, int chapterCount);
	
	/**
	 * @param context
	 * @param bookId
	 * @return 成功返回true，失败false
	 */
	boolean bindBook (Context context, String bookId);
	
	void clear ();
	
	/**
	 * @param type 标记类型
	 * @param marks 阅读标记列表
	 */
	void replaceMarks(int type, List marks);
}
