/*
 * Adds per-row check state to the cover list. A table maps each row's string key to TRUE while it
 * is checked, and an unchecked row has no entry, so the table's size is the checked count.
 * Subclasses tag each button with its key and restore its state while binding. bindCheckListener
 * attaches this adapter to a button only when a ChangeListener is set. Check states are cleared on
 * every loadData and dropped with the table on release.
 */
package com.lorraro.wefound.widget;

import android.app.Activity;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public abstract class CheckableListAdapter
  extends CoverListAdapter
  implements CompoundButton.OnCheckedChangeListener
{
  protected ChangeListener checkListener;
  /**
   * Values are only ever Boolean.TRUE, because both toggle and onCheckedChanged remove the key
   * instead of storing FALSE.
   */
  protected Hashtable checkedStates = new Hashtable(30);
  
  public CheckableListAdapter(Activity activity)
  {
    super(activity);
  }
  
  public abstract void checkAll();
  
  /**
   * Without a ChangeListener the adapter is never registered, so taps on the button never reach
   * checkedStates.
   */
  protected void bindCheckListener(CompoundButton button)
  {
    if ((button != null) && (this.checkListener != null)) {
      button.setOnCheckedChangeListener(this);
    }
  }
  
  /**
   * Tag the button with key before calling this. If this adapter is already the button's listener,
   * setChecked fires onCheckedChanged with whatever tag the button holds at that moment.
   */
  protected void restoreChecked(CompoundButton button, String key)
  {
    if ((button != null) && (key != null))
    {
      Boolean checked = (Boolean)this.checkedStates.get(key);
      // A key with no entry means unchecked, so a reused row view is set to false instead of
      // keeping the previous row's state.
      if (checked == null) {
        button.setChecked(false);
      } else {
        button.setChecked(checked.booleanValue());
      }
    }
  }
  
  public void setCheckListener(ChangeListener listener)
  {
    this.checkListener = listener;
  }
  
  protected void tagButton(CompoundButton button, String key)
  {
    if (button != null) {
      button.setTag(key);
    }
  }
  
  @Override
  public boolean loadData(Object data)
  {
    // Keys from the old data may not exist in the new data, so checks are cleared before the base
    // class reloads.
    if (this.checkedStates != null) {
      this.checkedStates.clear();
    }
    return super.loadData(data);
  }
  
  protected abstract boolean removeEntry(String key);
  
  @Override
  public void release()
  {
    if (this.checkedStates != null)
    {
      this.checkedStates.clear();
      this.checkedStates = null;
    }
    this.checkListener = null;
    super.release();
  }
  
  protected void uncheck(String key)
  {
    if ((this.checkedStates != null) && (key != null) && (this.checkedStates.get(key) != null)) {
      this.checkedStates.remove(key);
    }
  }
  
  public void toggle(String key)
  {
    // Keys with no matching item are ignored. Example: an unchecked key becomes TRUE, and a second
    // toggle removes it again.
    if ((this.checkedStates != null) && (getItemByKey(key) != null))
    {
      Boolean checked = (Boolean)this.checkedStates.get(key);
      if ((checked != null) && (checked.booleanValue())) {
        this.checkedStates.remove(key);
      } else {
        this.checkedStates.put(key, Boolean.TRUE);
      }
    }
  }
  
  public void removeItem(String key)
  {
    // Only keys whose entry was found and removed count. loadedCount never drops below zero.
    if (removeEntry(key))
    {
      uncheck(key);
      if (this.loadedCount > 0) {
        this.loadedCount -= 1;
      }
    }
  }
  
  public void clearChecked()
  {
    if (this.checkedStates != null) {
      this.checkedStates.clear();
    }
  }
  
  public int checkedCount()
  {
    return this.checkedStates != null ? this.checkedStates.size() : 0;
  }
  
  /**
   * Returns null rather than an empty list when nothing is checked. The order follows the
   * Hashtable enumeration, not list position.
   */
  public List getCheckedKeys()
  {
    List keys;
    if ((this.checkedStates != null) && (this.checkedStates.size() != 0))
    {
      keys = new ArrayList(this.checkedStates.size());
      Enumeration enumeration = this.checkedStates.keys();
      if (enumeration != null) {
        while (enumeration.hasMoreElements()) {
          keys.add((String)enumeration.nextElement());
        }
      }
    }
    else
    {
      keys = null;
    }
    return keys;
  }
  
  @Override
  public void onCheckedChanged(CompoundButton button, boolean isChecked)
  {
    if (this.checkedStates != null)
    {
      Object tag = button.getTag();
      // Only buttons tagged with a String key change the table, but the ChangeListener is called
      // on every change, tagged or not.
      if ((tag != null) && (tag instanceof String))
      {
        String key = (String)tag;
        if (isChecked) {
          this.checkedStates.put(key, Boolean.valueOf(isChecked));
        } else {
          this.checkedStates.remove(key);
        }
      }
    }
    if (this.checkListener != null) {
      this.checkListener.onChanged();
    }
  }
}
