/*
 * A fixed pair that PageController.goBack pops to restore a page's title and reopen that page by
 * id.
 */
package com.lorraro.wefound.widget;

/**
 * 历史记录中的一页: page id and page name as they were opened.
 */
public class HistoryEntry {
	private final String pageId;
	private final String pageName;

	public HistoryEntry(String pageId, String pageName) {
		this.pageId = pageId;
		this.pageName = pageName;
	}

	public String getPageId() {
		return pageId;
	}

	public String getPageName() {
		return pageName;
	}
}
