/*
 * Moves the pager to a catalog element while a page-turn request is held, then shows the layout
 * engine's current page, using page 1 when the engine reports less.
 */
package com.lorraro.wefound.reading.widget;

import com.lorraro.wefound.log.AppLog;
import com.lorraro.wefound.reading.CatalogElement;

class GotoCatalogTask implements Runnable
{
	final ReadingView view;
	private final CatalogElement element;

	GotoCatalogTask(ReadingView view, CatalogElement element)
	{
		this.view = view;
		this.element = element;
	}

	@Override
	public void run()
	{
		AppLog.debug("goto catalog start.");

		view.requestPageTurn();

		view.pager.gotoCatalog(element);
		view.setPage(Math.max(1, (int) view.layoutEngine.getCurrentPage()));

		view.cancelPageTurn();

		AppLog.debug("goto catalog end.");
	}
}
