package com.lorraro.wefound.widget;

/**
 * 图片装载请求.
 */
class LoadRequest {
	public String first = null;
	public String second = null;
	final ImageLoadTask owner;

	/**
	 * owner is fixed at construction; first and second stay mutable.
	 */
	LoadRequest(ImageLoadTask owner,String front,String next){
		this.owner = owner;
		this.first = front;
		this.second = next;
	}
}
