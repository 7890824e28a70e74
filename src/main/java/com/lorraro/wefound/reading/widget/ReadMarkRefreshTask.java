/*
 * Reloads read marks. It clears markedPages, reloads sortedMarks with loadMarks(1,
 * "sort_by_position") when a markStore is set, reapplies pending marks and redraws the current
 * page, at least page 1, between requestPageTurn and cancelPageTurn.
 */
package com.lorraro.wefound.reading.widget;

import com.lorraro.wefound.log.AppLog;

class ReadMarkRefreshTask implements Runnable
{
  final ReadingView view;


  ReadMarkRefreshTask(ReadingView view)
  {
    this.view = view;
  }

  public void run()
  {
    AppLog.debug("change readmark start.");
    
    view.requestPageTurn();

    view.markedPages.clear();

    if (view.markStore != null)
    {
      view.sortedMarks = view.markStore.loadMarks(1, "sort_by_position");
    }
    view.applyPendingMarks();
    view.setPage(Math.max(1, view.pageIndex));
    
    view.cancelPageTurn();

    AppLog.debug("change reamrk end.");
  }
}
