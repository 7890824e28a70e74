package com.lorraro.wefound.reading;

/**
 * 阅读进度追踪接口
 *
 */
public interface ProgressTracker {
	
	/**记录进度标记*/
	boolean recordMark (ReadMark mark);
	
	/**设置浏览位置*/
	void setPosition(long position);
	
	/**返回最后浏览位置*/
	long getLastPosition ();
	
	/**计算标记在书籍中的位置*/
	long computePosition (int chapterId, int offset);
	
	/**返回当前浏览位置*/
	long getPosition ();
}
