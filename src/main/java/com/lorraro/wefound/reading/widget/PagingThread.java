package com.lorraro.wefound.reading.widget;

import android.graphics.Bitmap;

/**
 * Background loop for page-turn animation. animationStep counts pending pages: positive goes
 * forward, negative goes backward.
 */
class PagingThread implements Runnable
{
	final ReadingView view;

	PagingThread(ReadingView readingView)
	{
		view = readingView;
	}

	@Override
	public void run()
	{
		boolean waitFlag = true;

		while (true)
		{
			try
			{
				synchronized (view.drawLock)
				{
					// The first pass skips the wait when isInterrupted is already set, so an
					// earlier request is not lost. Later passes always wait for a notify on
					// drawLock.
					if (waitFlag)
						waitFlag = view.isInterrupted;

					if (waitFlag)
					{
						// skip the wait only on this pass
						waitFlag = false;
					}
					else
					{
						view.drawLock.wait();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// Cancellation is checked after every wake.
			if (view.isCancelled)
				return;

			// we pull this value out inside a synchronized block before checking its value
			int animationToDo;
			synchronized (view.drawLock)
			{
				animationToDo = view.animationStep;
			}

			// nothing left to animate, so stop
			if (animationToDo == 0)
				break;

			// lock out page turning and start the scroller
			view.requestPageTurn();
			view.markBusy();
			view.scrollRunnable.setAnimated(animationToDo > 0);
			view.scrollRunnable.setOffset(view.frameDelay);
			view.handler.post(view.scrollRunnable);

			pageLoop:
			while (!view.isCancelled)
			{
				while (true)
				{
					if (!view.isCancelled)
					{
						Bitmap temp;

						if (animationToDo > 0)
						{
							// scrolling forwards so we need to render currentview+2
							if (view.pageIndex != view.pageCount)
								view.spareBitmap = view.renderPage(view.pageIndex + 2, view.spareBitmap);
						}
						else
						{
							// scrolling backwards so we need to render currentView-2
							if (view.pageIndex != 1)
								view.spareBitmap = view.renderPage(view.pageIndex - 2, view.spareBitmap);
						}

						// The next page is pre-rendered into the spare bitmap first, and the
						// thread then waits on waitUntilReady before rotating.
						view.waitUntilReady();

						synchronized (view.bitmapLock)
						{
							// Bitmaps rotate under bitmapLock, so drawing never sees a
							// half-updated set. pageIndex stays within 1 and pageCount.
							if (animationToDo > 0 && view.pageIndex < view.pageCount)
							{
								if (view.pageListener != null)
									view.pageListener.onBitmapReady(view.pageIndex, view.currentPage);

								// scrolling forwards so we rotate the bitmaps: next moves to current, previous becomes
								// the spare one
								temp = view.prevPage;
								view.prevPage = view.currentPage;
								view.currentPage = view.nextPage;
								view.nextPage = view.spareBitmap;
								view.spareBitmap = temp;
								view.pageIndex++;
							}
							else if (animationToDo < 0 && view.pageIndex > 1)
							{
								if (view.pageListener != null)
									view.pageListener.onBitmapReady(view.pageIndex, view.currentPage);

								// scrolling backwards so we need to rotate the other way
								temp = view.nextPage;
								view.nextPage = view.currentPage;
								view.currentPage = view.prevPage;
								view.prevPage = view.spareBitmap;
								view.spareBitmap = temp;
								view.pageIndex--;
							}
						}

						synchronized (view.drawLock)
						{
							if (animationToDo > 0)
							{
								// if animationToDo is positive then we were scrolling forwards
								view.animationStep--;
							}
							else
							{
								view.animationStep++;
							}

							// After each page, animation stops at the first or last page or on
							// cancel. A change of direction swaps the page offsets before
							// restarting.
							if (view.animationStep == 0)
							{
								// no more animation is required, go on to settle the page
							}
							else if (view.pageIndex == 1 || view.pageIndex == view.pageCount)
							{
								// we've reached the end (either back or front), so stop.
								view.animationStep = 0;
							}
							else if (view.isCancelled)
							{
								// we've been told to stop animating
								view.animationStep = 0;
							}
							else
							{
								// we still have animation to do, restart the scroller
								if ((animationToDo > 0 && view.animationStep < 0) || (animationToDo < 0 && view.animationStep > 0))
								{
									// we've changed direction
									view.swapPageOffsets();
								}

								animationToDo = view.animationStep;
								view.markBusy();
								view.scrollRunnable.setAnimated(animationToDo > 0);
								view.scrollRunnable.setOffset(view.frameDelay / 2);
								view.handler.post(view.scrollRunnable);
								continue;
							}
						}
					}

					// request the page now being displayed
					view.layoutEngine.gotoPage(view.pageIndex);

					if (!view.isCancelled)
					{
						// notify the listener that the page has settled
						if (view.pageListener != null)
							view.pageListener.onPageUpdated(view.pageIndex);

						synchronized (view.drawLock)
						{
							if (view.animationStep == 0)
							{
								// no more animation is required and we don't need to loop around in the outer layer
								break;
							}
							else if (view.pageIndex == 1 || view.pageIndex == view.pageCount)
							{
								// we've reached the end (either back or front), so stop.
								view.animationStep = 0;
								break;
							}
							else if (view.isCancelled)
							{
								// we've been told to stop animating
								view.animationStep = 0;
								break;
							}
							else
							{
								// we still have animation to do, restart the scroller
								view.swapPageOffsets();

								animationToDo = view.animationStep;
								view.markBusy();
								view.scrollRunnable.setAnimated(animationToDo > 0);
								view.scrollRunnable.setOffset(view.frameDelay / 2);
								view.handler.post(view.scrollRunnable);
							}
						}
					}

					continue pageLoop;
				}

				// Reached only through the breaks above, ending this animation run.
				break;
			}
			
			// The page-turn lock is released before the thread waits for the next request.
			view.cancelPageTurn();
			
			// check we haven't been cancelled while we ended the animation
			if (view.isCancelled)
					return;
		}
	}
}
