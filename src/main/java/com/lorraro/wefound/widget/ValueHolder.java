/*
 * Holds one mutable reference, letting callers pass a value through a shared object.
 */
package com.lorraro.wefound.widget;

/**
 * 值容器
 */
public class ValueHolder {
	public Object value = null;
}
