/*
 * Callbacks for a screen: build a dialog by id, take an activity result, handle a view action and
 * act on a selected Section.
 */
package com.lorraro.wefound.widget;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.lorraro.wefound.model.Section;

public abstract interface DialogHost
{
  public abstract Dialog createDialog(int id);
  
  public abstract void handleActivityResult(int requestCode, int resultCode, Intent data);
  
  public abstract void onViewAction(View view);
  
  public abstract void onItemSelected(Section section);
}
