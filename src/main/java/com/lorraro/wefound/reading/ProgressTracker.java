package com.lorraro.wefound.reading;

/**
 * 阅读进度追踪接口
 *
 */
public interface ProgressTracker {
	
	/**分页是否已到标记处*/
	boolean isPaginatedTo (ReadMark mark);
	
	/**跳到指定页*/
	void gotoPage(long page);
	
	/**返回当前页*/
	long getCurrentPage ();
	
	/**计算标记所在的页*/
	long computePage (int blockId, int offset);
	
	/**返回总页数*/
	long getPageCount ();
}
