/*
 * Reapplies reading settings after they change. It records the old theme, font size and font path,
 * reloads settings under settingsLock, and pushes only the changed parts into the pager. The run
 * is held between requestPageTurn and cancelPageTurn, and a font change waits for paging to reach
 * the current position before the page is shown again.
 */
package com.lorraro.wefound.reading.widget;

import android.app.Activity;

import com.lorraro.wefound.log.AppLog;
import com.lorraro.wefound.reading.ReadMark;

class ChangeReadingTask implements Runnable
{
	final ReadingView view;
	private final ReadMark mark;

	ChangeReadingTask(ReadingView view, ReadMark mark)
	{
		this.view = view;
		this.mark = mark;
	}

	@Override
	public void run()
	{
		AppLog.debug("changeReading start");

		view.requestPageTurn();

		// These are recorded before loadSettings overwrites the fields, so each one can be
		// compared with its new value.
		int themeIndex = view.settings.themeIndex;
		int fontSizeIndex = view.settings.fontSizeIndex;
		String fontPath = view.settings.fontPath;
		boolean dirty = false;
		boolean turning = false;

		synchronized (view.settingsLock)
		{
			view.settings.loadSettings(((Activity) view.getContext()));

			if (view.settingsListener != null)
				view.settingsListener.onSettingsChanged(view.settings);
		}

		view.animationType = view.settings.pageTurnEffect;

		// This position is read before any theme or font change is applied to the pager, so
		// repaginating returns to the text that is shown now.
		ReadMark currentMark = (mark == null) ? view.pager.getCurrentMark() : mark;

		if (themeIndex != view.settings.themeIndex)
		{
			String imagePath = view.isPortrait ? view.settings.portraitImagePath : view.settings.landscapeImagePath;
			view.pager.applyTheme(imagePath, view.settings.fontColor, view.settings.noteIconPath, 0);

			view.loadBackground(true, false);

			dirty = true;
		}

		if (fontSizeIndex != view.settings.fontSizeIndex)
		{
			view.pager.setFontSize(view.settings.fontSize);
			dirty = true;
			turning = true;
		}

		if (!fontPath.equalsIgnoreCase(view.settings.fontPath))
		{
			view.pager.setFontPath(view.settings.fontPath);
			dirty = true;
			turning = true;

		}

		if (dirty)
		{
			if (turning)
				view.waitForPaging(currentMark);

			// Math.max keeps the page at 1 or above, even when the engine reports 0.
			view.setPage(Math.max(1, (int) view.layoutEngine.getCurrentPage()));
		}

		view.cancelPageTurn();

		AppLog.debug("changeReading end");
	}
}
