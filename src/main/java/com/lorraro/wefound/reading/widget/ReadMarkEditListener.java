package com.lorraro.wefound.reading.widget;

import com.lorraro.wefound.reading.ReadMark;

/**
 * Callbacks for adding, updating or removing a single read mark.
 */
public interface ReadMarkEditListener
{
  public void onMarkAdded(ReadMark mark);

  void onMarkUpdated(ReadMark mark);

  void onMarkRemoved(ReadMark mark);

}
