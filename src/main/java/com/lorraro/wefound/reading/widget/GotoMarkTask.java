/*
 * Moves the pager to a stored reading mark between requestPageTurn and cancelPageTurn, then shows
 * the engine's current page, with a minimum of 1.
 */
package com.lorraro.wefound.reading.widget;

import com.lorraro.wefound.log.AppLog;
import com.lorraro.wefound.reading.ReadMark;

class GotoMarkTask implements Runnable
{
	final ReadingView view;
	private final ReadMark mark;

	GotoMarkTask(ReadingView view, ReadMark mark)
	{
		this.view = view;
		this.mark = mark;
	}

	@Override
	public void run()
	{
		AppLog.debug("goto catalog start.");

		view.requestPageTurn();

		view.pager.gotoMark(mark);
		view.setPage(Math.max(1, (int) view.layoutEngine.getCurrentPage()));

		view.cancelPageTurn();

		AppLog.debug("goto catalog end.");
	}
}
