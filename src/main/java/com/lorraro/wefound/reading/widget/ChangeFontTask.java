/*
 * Applies a newly chosen font. It reloads the font path under settingsLock, notifies
 * settingsListener, takes the current mark, hands the path to the pager, waits for re-paging back
 * to that mark, then shows the resulting page (at least 1), all between requestPageTurn and
 * cancelPageTurn.
 */
package com.lorraro.wefound.reading.widget;

import com.lorraro.wefound.log.AppLog;
import com.lorraro.wefound.reading.ReadMark;

class ChangeFontTask implements Runnable
{
  final ReadingView view;


  ChangeFontTask(ReadingView view)
  {
    this.view = view;
  }

  public void run()
  {
    AppLog.debug("change font start.");
    
    view.requestPageTurn();

    synchronized (view.settingsLock)
    {
      view.settings.loadFontPath(view.getContext());

      if (view.settingsListener != null)
      {
        view.settingsListener.onSettingsChanged(view.settings);
      }
    }

    // Captured before setFontPath; waitForPaging returns to it after the re-layout.
    ReadMark mark = view.pager.getCurrentMark();

    view.pager.setFontPath(view.settings.fontPath);

    view.waitForPaging(mark);
    view.setPage(Math.max(1, (int)view.layoutEngine.getCurrentPage()));

    view.cancelPageTurn();

    AppLog.debug("change font end.");
  }
}
