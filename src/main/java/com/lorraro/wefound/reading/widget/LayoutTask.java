/*
 * A runnable that saves the view's reading state each time it runs.
 */
package com.lorraro.wefound.reading.widget;

class LayoutTask implements Runnable
{
	final ReadingView view;
	LayoutTask(ReadingView view)
	{
		this.view = view;
	}

	@Override
	public void run()
	{
		view.saveReadingState();
    }
}
