package com.lorraro.wefound.widget;

/**
 * 页面交互对象.
 */
public interface PageCallback {
	
	/**
	 * 装载一个图片.
	 * @param first 第一参数
	 * @param second 第二参数
	 */	
	public void onLoad(String first, String second);
}
