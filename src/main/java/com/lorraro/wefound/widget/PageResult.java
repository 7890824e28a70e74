/*
 * Carries one loaded page: its raw payload and the resolved item list.
 */
package com.lorraro.wefound.widget;

import java.util.List;

public class PageResult {
	  public List items;
	  public Object payload;
}
