package com.lorraro.wefound.widget;

/**
 * 页面交互对象.
 */
public interface PageCallback {
	
	/**
	 * 装载一个图片.
	 * @param key 图片的键
	 * @param url 图片的地址
	 */	
	public void onLoad(String key, String url);
}
