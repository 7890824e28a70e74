package com.lorraro.wefound.widget;

/**
 * Implementations return a status code; BasePageLoader always returns 0.
 */
public interface Retryable {
    /**
     * 用给定的地址重新尝试装载.
     * @param address 请求的地址
     */	
	public int retry(String address);
}
