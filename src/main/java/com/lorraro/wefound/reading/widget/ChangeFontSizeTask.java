/*
 * Re-lays out the reading view after a font size change. It reloads the size under settingsLock
 * and tells settingsListener, re-pages the pager back to the mark taken beforehand, and shows that
 * page, all between requestPageTurn and cancelPageTurn.
 */
package com.lorraro.wefound.reading.widget;

import com.lorraro.wefound.log.AppLog;
import com.lorraro.wefound.reading.ReadMark;

class ChangeFontSizeTask implements Runnable
{
  final ReadingView view;


  ChangeFontSizeTask(ReadingView view)
  {
    this.view = view;
  }

  public void run()
  {
    AppLog.debug("change fontsize start.");
    
    view.requestPageTurn();

    // isBusy stays true from here through the reflow and the setPage call.
    view.isBusy = true;

    synchronized (view.settingsLock)
    {
      view.settings.loadFontSize(view.getContext());

      if (view.settingsListener != null)
      {
        view.settingsListener.onSettingsChanged(view.settings);
      }
    }

    // Taken before setFontSize so that waitForPaging keeps the reading position.
    ReadMark mark = view.pager.getCurrentMark();
    
    view.pager.setFontSize(view.settings.fontSize);

    view.waitForPaging(mark);

    view.zoom = 1.0f;
    // The page from getCurrentPage is clamped so that a page of 0 becomes page 1.
    view.setPage(Math.max(1, (int)view.layoutEngine.getCurrentPage()));

    view.isBusy = false;

    view.cancelPageTurn();

    AppLog.debug("change fontsize end.");
  }
}
