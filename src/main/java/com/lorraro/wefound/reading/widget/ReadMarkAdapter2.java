/*
 * Backs a list of ReadMark rows for CheckableListAdapter. loadItems fills the list, getView binds
 * each mark to a ReadMarkViewHolder, and the key-based methods find, return or remove a mark by
 * parsing the key as an int and matching it against getUid. Each row shows a truncated excerpt as
 * its title, a truncated remark as its subtitle for type 3 marks, and the progress as a
 * percentage. When checkListener is set, the percentage gives way to a checkbox whose state is
 * kept in checkedStates under the same uid key.
 */
package com.lorraro.wefound.reading.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.reading.ReadMark;
import com.lorraro.wefound.widget.CheckableListAdapter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ReadMarkAdapter2 extends CheckableListAdapter
{
  /**
   * Null until loadItems finds its first ReadMark; every reader of this field treats null as an
   * empty list.
   */
  private List marks = null;
  private RelativeLayout.LayoutParams layoutParams = null;
  /**
   * US symbols force a '.' decimal separator, so the formatted text can be parsed back with new
   * Float in getView; at most two decimals are kept.
   */
  DecimalFormat percentFormat =new DecimalFormat("###.##", new DecimalFormatSymbols(Locale.US));


  public ReadMarkAdapter2(Activity activity)
  {
    super(activity);

    initLayoutParams();
  }

  private void initLayoutParams()
  {
    if (layoutParams == null)
    {
      layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
      // This centres the title vertically when the subtitle is hidden.
      layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
    }
  }

  @Override
  public Object getItemByKey(String key)
  {
    if (marks == null || key == null)
    {
      return null;
    }
    // A key that is not a decimal integer makes parseInt throw NumberFormatException; the same
    // holds in removeEntry and findPosition.
    int chapterId = Integer.parseInt(key);

    for (Object item : marks)
    {
      ReadMark mark = (ReadMark)item;
      if (mark != null && chapterId == mark.getUid())
      {
        return mark;
      }
    }
    return null;
  }

  @Override
  public void checkAll()
  {
    if (checkedStates == null || marks == null)
    {
      return;
    }
	// Puts true under the String form of each mark's uid, leaving entries that are already true
	// alone.
	for (Object item : marks) {
	     ReadMark mark = (ReadMark)item;
		String key = String.valueOf(mark.getUid());

		if (key!=null && key.length() > 0) {
			Boolean value = (Boolean) checkedStates.get(key);
		    if (value == null || !value) {
			    checkedStates.put(key, true);
			}
		}
	}
  }

  /**
   * Blanks a reused row, so that a null list, a bad position or a null mark shows no stale text,
   * image or check.
   */
  protected void clearHolder(ReadMarkViewHolder holder)
  {



    if (holder.titleView != null)
    {
      holder.titleView.setText(null);
    }

    if (holder.subtitleView != null)
    {
      holder.subtitleView.setText(null);
    }


    if (holder.ratioView != null)
    {
      holder.ratioView.setBackgroundDrawable(null);
    }

    if (holder.valueView != null)
    {
      holder.valueView.setText(null);
    }

    if (holder.checkBox != null)
    {
      holder.checkBox.setChecked(false);
    }
  }

  @SuppressWarnings({ "rawtypes", "unchecked" })
  @Override
  protected boolean loadItems(Object data, boolean clear)
  {
    // Only full reloads are handled; an append request returns false and leaves the list
    // untouched.
    if (!clear)
    {
      return false;
    }
    // The list is reused rather than replaced, so after it has once been created the result stays
    // true even when no marks are loaded.
    if (marks != null)
    {
      marks.clear();
    }

    if (data != null && data instanceof List)
    {
      List list = (List<ReadMark>)data;
      for (Object item : list)
      {
        // Elements that are not ReadMark are dropped, and the list is created only when the first
        // ReadMark arrives.
        if (item instanceof ReadMark)
        {
        	if(marks == null)
        	   marks = new ArrayList();
          marks.add(item);
        }
      }
    }

    return (marks != null);
  
  }

  // removes the mark whose chapter id matches the key
  @Override
  protected boolean removeEntry(String key)
  {
    if (key == null || key.length() == 0)
    {
      return false;
    }
    if (marks==null || marks.size() == 0)
    {
      return false;
    }
    // Only the first mark with a matching uid is removed.
    int chapterId = Integer.parseInt(key);
    for (Iterator iterator = marks.iterator(); iterator.hasNext();)
    {
      ReadMark mark = (ReadMark)iterator.next();
      if (mark != null && mark.getUid() == chapterId)
      {
        iterator.remove();
        return true;
      }
    }

    return false;

  }

  @Override
  public int findPosition(String key)
  {
    if (marks == null || marks.size() == 0)
    {
      return -1;
    }
    if (key == null || key.length() == 0)
    {
      return -1;
    }
    int chapterId = Integer.parseInt(key);

    int index = 0;
    for (Object item : marks)
    {
      ReadMark mark = (ReadMark)item;
      if (mark != null  && chapterId == mark.getUid())
      {
        return index;
      }
      index++;
    }

    return -1;
  }

  @Override
  public int getCount()
  {
    return (marks == null ? 0 : marks.size());
  }

  @Override
  public Object getItem(int position)
  {
    return (marks == null ? null : marks.get(position));
  }

  @Override
  public long getItemId(int position)
  {
    // The position itself serves as the id, so ids change when the list is reloaded or an entry is
    // removed.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View view = convertView;
    ReadMarkViewHolder holder = null;

    // A new row is inflated and its views are cached in a holder; a recycled row takes its holder
    // back from the tag.
    if (view == null)
    {
      view = inflater.inflate(R.layout.list_readmark_layout, null);
      holder = new ReadMarkViewHolder();

 
      holder.titleView = (TextView)view.findViewById(android.R.id.text1);
      holder.subtitleView = (TextView)view.findViewById(android.R.id.text2);
      holder.ratioView = (ImageView)view.findViewById(R.id.item_ratio);
      holder.valueView = (TextView)view.findViewById(R.id.item_value);
      holder.checkBox = (CheckBox)view.findViewById(R.id.item_checkbox);
      view.setTag(holder);
    }
    else
    {
      holder = (ReadMarkViewHolder)view.getTag();
    }

    if (marks == null)
    {
      clearHolder(holder);
      return view;
    }


    if (position >= marks.size() || position < 0)
    {
      clearHolder(holder);

      return view;
    }

    ReadMark mark = (ReadMark)marks.get(position);

    if (mark == null)
    {
      clearHolder(holder);

      return view;
    }
    
    // Only marks of type 3 show a subtitle; for the others the subtitle is hidden and the
    // title is centred.
    if(mark.getType()!=3){
    	holder.subtitleView.setVisibility(View.GONE);
    	holder.titleView.setLayoutParams(layoutParams);
    }
    else{
    	// The remark is cut to 10 characters plus "...": a 14-character remark shows its first 10
    	// characters and "...", while a 10-character one shows whole.
    	int length=mark.getRemark().length();
    	String remark = mark.getRemark().substring(0,Math.min(10, length));
    	remark+=(length>10?"...":"");
    	holder.subtitleView.setText(remark);
    }

    // Progress is a fraction: 0.12341 becomes 12.341, is formatted to "12.34", parsed back and
    // shown as "12.34%"; 0.5 shows as "50.0%" because String.valueOf of a float keeps one decimal.
    float percent = new Float(percentFormat.format(mark.getProgress()*100.0F)).floatValue();  
    holder.valueView.setText(String.valueOf(percent) + "%");

      // The excerpt becomes the title, with the same 10-character cut as the remark.
      int length=mark.getExcerpt().length();
    	String excerpt = mark.getExcerpt().substring(0,Math.min(10, length));
    	excerpt+=(length>10?"...":"");
    holder.titleView.setText(excerpt);

    
    if (holder.ratioView != null)
    {
      holder.ratioView.setBackgroundDrawable(null);
    }

    // In check mode the percentage is hidden and the checkbox shows the state stored under the
    // mark's uid.
    if (checkListener != null)
    {
      holder.valueView.setVisibility(View.GONE);
      bindCheckListener(holder.checkBox);

      if (holder.checkBox != null)
      {
        holder.checkBox.setVisibility(View.VISIBLE);
        restoreChecked(holder.checkBox, String.valueOf(mark.getUid()));
      }
    }



    return view;
  }
}
