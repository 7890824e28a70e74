package com.lorraro.wefound.widget;

/**
 * Moves or sets a list's selection, one item or all at once.
 */
public abstract interface SelectionController
{
  public abstract void selectAt(int position);
  
  public abstract boolean selectAll(boolean selected);
  
  public abstract void setPosition(int position);
}
