/*
 * When run, passes the current pageIndex to pageListener.onPageInserted, and does nothing if no
 * listener is set.
 */
package com.lorraro.wefound.reading.widget;

class PageRefreshNotifier implements Runnable
{
	final ReadingView view;

	PageRefreshNotifier(ReadingView view)
	{
		this.view = view;
	}

	@Override
	public void run()
	{
		if (view.pageListener != null)
			view.pageListener.onPageInserted(view.pageIndex);
	}
}
