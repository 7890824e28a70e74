/*
 * Supplies catalog entries to a list view through CoverListAdapter. loadItems fills the element
 * list on a new query, and getView shows each entry's title, indented when its level is above
 * zero. The key lookups parse the key as an integer and compare it with element ids. Positions are
 * indices into the list and also serve as item ids.
 */
package com.lorraro.wefound.reading.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.reading.CatalogElement;
import com.lorraro.wefound.widget.CoverListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ReadMarkAdapter extends CoverListAdapter
{
	/**
	 * Null until the first CatalogElement is loaded; every reader treats null as an empty list.
	 */
	private List elements = null;
	private RelativeLayout.LayoutParams itemParams = null;

	public ReadMarkAdapter(Activity activity)
	{
		super(activity);
		initLayoutParams();
	}

	private void initLayoutParams()
	{
		if (itemParams == null)
		{
			itemParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			// One params object is shared by every title row.
			itemParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		}
	}

	@Override
	public Object getItemByKey(String key)
	{
		if (elements == null || key == null)
			return null;

		// The key must be a decimal integer, or Integer.parseInt throws NumberFormatException.
		int keyValue = Integer.parseInt(key);

		for (CatalogElement e : (List<CatalogElement>) elements)
		{
			// The first element with a matching id is returned, so if ids repeat the earliest
			// entry wins.
			if (e != null && keyValue == e.getId())
				return e;
		}

		return null;
	}

	protected void clearHolder(MarkViewHolder holder)
	{
		// Blanks every field, so a recycled row shows nothing from the item it held before.
		holder.titleView.setText(null);
		holder.subtitleView.setText(null);
		holder.ratioIcon.setBackgroundDrawable(null);
		holder.valueView.setText(null);
	}

	@Override
	protected boolean loadItems(Object object, boolean newQuery)
	{
		boolean changed = false;

		// A new query empties the list and drops non-CatalogElement entries. elements stays null
		// until the first element arrives, so changed is false only if nothing was ever loaded.
		if (newQuery)
		{
			if (elements != null)
				elements.clear();

			if (object != null && object instanceof List)
			{
				for (Object item : (List) object)
				{
					if (item instanceof CatalogElement)
					{
						if (elements == null)
							elements = new ArrayList();

						elements.add(item);
					}
				}
			}

			changed = elements != null;
		}

		return changed;
	}

	@Override
	public int findPosition(String key)
	{
		// Null and empty keys return -1 before parsing; any other key that is not numeric still
		// throws.
		if (elements == null || elements.size() == 0 || key == null || key.length() == 0)
			return -1;

		int position = 0;
		// The position is the index in elements, matching getItem.
		int keyValue = Integer.parseInt(key);

		for (CatalogElement e : (List<CatalogElement>) elements)
		{
			if (keyValue == e.getId())
				return position;

			position++;
		}

		return -1;
	}

	@Override
	public int getCount()
	{
		return (elements == null) ? 0 : elements.size();
	}

	@Override
	public Object getItem(int position)
	{
		// position must lie between 0 and getCount()-1, or List.get throws
		// IndexOutOfBoundsException.
		return (elements == null) ? null : elements.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids shift whenever the list is reloaded.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = null;
		MarkViewHolder holder = null;

		// A new row is inflated and its holder stored as the tag; a recycled row takes its holder
		// from the tag, so every convertView must come from this method.
		if (convertView == null)
		{
			view = inflater.inflate(R.layout.list_readmark_layout, null);

			holder = new MarkViewHolder();
			holder.titleView = (TextView) view.findViewById(android.R.id.text1);
			holder.subtitleView = (TextView) view.findViewById(android.R.id.text2);
			holder.ratioIcon = (ImageView) view.findViewById(R.id.item_ratio);
			holder.valueView = (TextView) view.findViewById(R.id.item_value);

			view.setTag(holder);
		}
		else
		{
			view = convertView;
			holder = (MarkViewHolder) view.getTag();
		}

		// A null list, a position out of range, or a null entry leaves the row blank instead of
		// throwing.
		if (elements == null)
			clearHolder(holder);
		else if (position >= elements.size() || position < 0)
			clearHolder(holder);
		else
		{
			CatalogElement e = (CatalogElement) elements.get(position);
			if (e == null)
			{
				clearHolder(holder);
			}
			else
			{
				// The icon background is cleared and the value and subtitle are hidden, so a
				// catalog row shows only its title.
				if (holder.ratioIcon != null)
					holder.ratioIcon.setBackgroundDrawable(null);

				holder.valueView.setVisibility(View.GONE);
				holder.subtitleView.setVisibility(View.GONE);
				holder.titleView.setLayoutParams(itemParams);

				StringBuilder t = new StringBuilder();
				// Every level above 0 gets the same four-space indent, so levels 1 and 3 both show
				// as four spaces followed by the title.
				if (e.getLevel() > 0)
					t.append("    ");
				t.append(e.getTitle());
				String title = t.toString();
				holder.titleView.setText(title);
			}
		}

		return view;
	}
}
