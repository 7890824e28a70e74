package com.lorraro.wefound.reading.widget;

import com.lorraro.wefound.reading.ReadMark;

/**
 * Callbacks that add, edit or show the note of a single read mark.
 */
public interface ReadMarkListener2
{
  public void onAddNote(ReadMark mark);

  void onEditNote(ReadMark mark);

  void onShowNote(ReadMark mark);

}
