package com.lorraro.wefound.reading.widget;

import com.lorraro.wefound.log.AppLog;
import com.lorraro.wefound.reading.ReadMark;

import java.util.List;

/**
 * Saves the note text as the remark and the described passage as the excerpt on the mark from
 * addNote(0), then saves the pager.
 */
class NoteSaveTask implements Runnable
{
  final ReadingView view;
  private String remark;
  private String excerpt;


  public NoteSaveTask(ReadingView view,String excerpt, String remark){ 
    this.view = view;
    this.remark = remark;
    this.excerpt = excerpt;
  }

  @Override
  public void run()
  {
    AppLog.debug("noteContent begin");

    // There is no early return, so every run reaches endPageTurn(true) after this request.
    view.requestPageTurn();

    ReadMark mark = view.pager.addNote(0);
    if (mark != null)
    {
      mark.setRemark(remark); 
      mark.setExcerpt(excerpt); 
      if (view.markStore != null)
      {
    	  view.markStore.saveMark(mark);
    	
    	List marks = view.pager.listNotes(3);
        view.markStore.replaceMarks(3, marks);
      }
    }

    view.pager.clearSelection();


    view.hasPendingMark = false;
    view.redrawCurrentPage();
    
    view.endPageTurn(true);

    AppLog.debug("noteContent end");
  }
}
