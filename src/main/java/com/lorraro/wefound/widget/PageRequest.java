/*
 * A plain request carrier with public fields that the loader reads.
 */
package com.lorraro.wefound.widget;

/**
 * 页面装载请求. pageId and pageName both hold the page key (activity id), target the
 * page's id (url, book id or keyword), extra its name.
 */
public class PageRequest {
	public String pageId = null;
	public String target = null;
	public String extra = null;
	public String param = null;
	public String field = null;
	public String sortType = null;
	public String pageName = null;

	public PageRequest(String activityId, String id, String name) {
		this(activityId, id, name, null, null, null);
	}

	public PageRequest(String pageId, String target, String extra,
			String param, String field, String sortType) {
		this.pageId = pageId;
		// pageName is always set equal to pageId, so the name given to the three-argument
		// constructor lands in extra, and param, field and sortType stay null.
		this.pageName = pageId;
		this.target = target;
		this.extra = extra;
		this.param = param;
		this.field = field;
		this.sortType = sortType;
	}
}
