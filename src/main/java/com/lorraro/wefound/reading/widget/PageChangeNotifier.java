/*
 * When run, reports the view's pageIndex as it is at that moment to the page listener, if one is
 * set.
 */
package com.lorraro.wefound.reading.widget;

class PageChangeNotifier implements Runnable
{
	final ReadingView view;

	PageChangeNotifier(ReadingView view)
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
