/*
 * Progress dialog that returns false from onSearchRequested, so the search key starts no search
 * while it is shown.
 */
package com.lorraro.wefound.widget;

import android.app.ProgressDialog;
import android.content.Context;

public class NoSearchProgressDialog
  extends ProgressDialog
{
  public NoSearchProgressDialog(Context context)
  {
    super(context);
  }
  
  public NoSearchProgressDialog(Context context, int theme)
  {
    super(context, theme);
  }
  
  @Override
  public boolean onSearchRequested()
  {
    return false;
  }
}
