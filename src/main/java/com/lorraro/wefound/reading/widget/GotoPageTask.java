/*
 * A Runnable that moves a ReadingView to a fixed page, with setPage placed between requestPageTurn
 * and cancelPageTurn and logging around it.
 */
package com.lorraro.wefound.reading.widget;

import com.lorraro.wefound.log.AppLog;

class GotoPageTask implements Runnable
{
	final ReadingView view;
	private final int page;

	GotoPageTask(ReadingView view, int page)
	{
		this.view = view;
		this.page = page;
	}

	@Override
	public void run()
	{
		AppLog.debug("goto page start.");

		// Page turns are blocked during the jump.
		view.requestPageTurn();

		view.setPage(page);

		view.cancelPageTurn();

		AppLog.debug("goto page end.");
	}
}
