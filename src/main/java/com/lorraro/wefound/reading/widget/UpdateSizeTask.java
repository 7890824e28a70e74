/*
 * Reacts to a change in screen size or orientation. It sets the new size, re-applies the theme
 * image for the resulting orientation, and reloads the background. It then lays the pager out
 * again, waits for paging to return to the mark taken beforehand, and shows that page, at least
 * page 1.
 */
package com.lorraro.wefound.reading.widget;

import com.lorraro.wefound.WeFoundEnvironment;
import com.lorraro.wefound.log.AppLog;
import com.lorraro.wefound.reading.ReadMark;

class UpdateSizeTask implements Runnable
{
  final ReadingView view;
  private boolean portrait = true;
  private int width = 0;
  private int height = 0;


  public UpdateSizeTask(final ReadingView view, boolean portrait,
    int width, int height)
  {
    this.view = view;
    this.portrait = portrait;
    this.width = width;
    this.height = height;
  }

  @Override
  public void run()
  {
	AppLog.debug("updateSize start");
	// Returns before requestPageTurn when external storage is not ready, so nothing is changed and
	// no cancelPageTurn is needed.
	if(!WeFoundEnvironment.isExternalStorageReady){
		return;
	}
    view.requestPageTurn();

    view.setScreenSize(portrait, width, height);
    view.pager.applyTheme(view.isPortrait ? view.settings.portraitImagePath
      : view.settings.landscapeImagePath, view.settings.fontColor,
      view.settings.noteIconPath, 0);

    view.loadBackground(true, true);

    // Captured before setLayout, so waitForPaging can return to the same reading position after
    // re-layout.
    ReadMark mark = view.pager.getCurrentMark();

    view.pager.setLayout(view.pageWidth, view.pageHeight,
      40, 40, 110, 40);

    view.waitForPaging(mark);
    view.setPage(Math.max(1, (int)view.layoutEngine.getCurrentPage()));
    view.cancelPageTurn();

    AppLog.debug("updateSize end");
  }
}
