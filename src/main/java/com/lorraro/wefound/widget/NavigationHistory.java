/*
 * Stack of visited pages tied to one key. setKey with a different key, compared ignoring case,
 * empties the stack before switching, so entries from two keys never mix. push adds an entry or
 * replaces the top one. pop returns null before the first push and throws on an empty stack.
 */
package com.lorraro.wefound.widget;

import java.util.Stack;

public class NavigationHistory
{
  String key = null;
  Stack stack = null;
  
  public int size()
  {
    return this.stack != null ? this.stack.size() : 0;
  }
  
  public void setKey(String newKey)
  {
    if ((this.key == null) || (!this.key.equalsIgnoreCase(newKey)))
    {
      clear();
      this.key = newKey;
    }
  }
  
  // mode 1 pushes a new entry, mode 2 replaces the top entry
  public void push(String pageId, String pageName, int mode)
  {
    if (this.stack == null) {
      this.stack = new Stack();
    }
    switch (mode)
    {
    case 1: 
      this.stack.push(new HistoryEntry(pageId, pageName));
      break;
    case 2: 
      if (!this.stack.empty()) {
        this.stack.pop();
      }
      this.stack.push(new HistoryEntry(pageId, pageName));
      break;
    // Any other mode leaves the stack unchanged.
    default: 
      break;
    }
  }
  
  public HistoryEntry pop()
  {
    return this.stack != null ? (HistoryEntry)this.stack.pop() : null;
  }
  
  public void clear()
  {
    if (this.stack != null) {
      this.stack.clear();
    }
  }
}
