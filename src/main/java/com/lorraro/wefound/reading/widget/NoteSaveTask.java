package com.lorraro.wefound.reading.widget;

import com.lorraro.wefound.log.AppLog;
import com.lorraro.wefound.reading.ReadMark;

import java.util.List;

/**
 * Saves the note text as the remark and the title as the excerpt on the mark from addNote(0), then
 * saves the pager.
 */
class NoteSaveTask implements Runnable
{
  final ReadingView view;
  private String content;
  private String title;


  public NoteSaveTask(ReadingView view,String title, String content){ 
    this.view = view;
    this.content = content;
    this.title = title;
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
      mark.setRemark(content); 
      mark.setExcerpt(title); 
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
