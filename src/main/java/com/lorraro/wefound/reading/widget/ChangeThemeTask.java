/*
 * Applies a new theme. It loads the theme under settingsLock, which needs the view's context to be
 * an Activity, and notifies settingsListener. It then passes the background image for the current
 * orientation, the font colour and the note icon to the pager, reloads the background and redraws
 * the current page, at least page 1.
 */
package com.lorraro.wefound.reading.widget;

import android.app.Activity;

import com.lorraro.wefound.log.AppLog;

class ChangeThemeTask implements Runnable
{
  final ReadingView view;


  ChangeThemeTask(ReadingView view)
  {
    this.view = view;
  }

  public void run()
  {
    AppLog.debug("change theme start.");
    
    view.requestPageTurn();

    synchronized (view.settingsLock)
    {
      view.settings.loadTheme((Activity)view.getContext());

      if (view.settingsListener != null)
      {
        view.settingsListener.onSettingsChanged(view.settings);
      }
    }

    view.pager.applyTheme(view.isPortrait ? view.settings.portraitImagePath
        : view.settings.landscapeImagePath, view.settings.fontColor,
        view.settings.noteIconPath, 0);

    view.loadBackground(true, false);
    view.setPage(Math.max(1, view.pageIndex));

    view.cancelPageTurn();

    AppLog.debug("change theme end.");
  }
}
