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

	public PageRequest(String context, String keyword, String key,
			String loadingBook, String language, String bookUrl) {
		this.pageId = context;
		this.pageName = context;
		this.target = keyword;
		this.extra = key;
		this.param = loadingBook;
		this.field = language;
		this.sortType = bookUrl;
	}
}
