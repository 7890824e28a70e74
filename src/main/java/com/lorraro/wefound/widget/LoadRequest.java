package com.lorraro.wefound.widget;

/**
 * 图片装载请求.
 */
class LoadRequest {
	public String key = null;
	public String url = null;
	final ImageLoadTask owner;

	/**
	 * owner is fixed at construction; key and url stay mutable.
	 */
	LoadRequest(ImageLoadTask owner,String key,String url){
		this.owner = owner;
		this.key = key;
		this.url = url;
	}
}
