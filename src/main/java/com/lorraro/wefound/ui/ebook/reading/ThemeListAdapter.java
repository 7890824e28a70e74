/*
 * Backs the theme chooser list with one row per icon in reading_theme_image_icon. Each row shows
 * the icon, the label at the same position in the page's themeListView, and a radio button checked
 * only for the page's selectedTheme. Icons and labels are copied once in the constructor, so the
 * page's labels must be loaded before the adapter is built.
 */
package com.lorraro.wefound.ui.ebook.reading;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorraro.cnappwefound.R;

import java.util.ArrayList;
import java.util.List;

class ThemeListAdapter
extends BaseAdapter {
	final BaseBookReadThemePage page;
	private LayoutInflater inflater;
	private List iconList;
	private List labelList;
	private RadioButton radioButton;

	public ThemeListAdapter(BaseBookReadThemePage page, Context context) {
		super();
		this.page = page;
		this.inflater = LayoutInflater.from(context);
		this.iconList = new ArrayList();
		this.labelList = new ArrayList();
		TypedArray typedArray = page.getResources().obtainTypedArray(R.array.reading_theme_image_icon);
		int count = typedArray.length();
		for (int i = 0; i < count; ++i) {
			this.iconList.add(typedArray.getDrawable(i));
		}
		// Recycled only after every drawable has been read from it, and it is not used again.
		typedArray.recycle();
		for (int i = 0; i < page.themeListView.length; ++i) {
			this.labelList.add(page.themeListView[i]);
		}
	}

	@Override
	public int getCount() {
		// The row count follows the icons, and getView reads the label at the same position, so
		// the label array needs at least as many entries as the icon array.
		return this.iconList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.iconList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		// A fresh row is built on every call, so the check state always comes from selectedTheme.
		view = this.inflater.inflate(R.layout.list_theme_layout, null);
		ImageView iconView = (ImageView) view.findViewById(R.id.bookread_theme_value_Icon);
		iconView.setImageDrawable((Drawable) this.iconList.get(position));
		TextView labelView = (TextView) view.findViewById(R.id.bookread_theme_value_text);
		labelView.setText((CharSequence) this.labelList.get(position));
		this.radioButton = (RadioButton) view.findViewById(R.id.bookread_theme_value_switch);
		if (position == this.page.selectedTheme) {
			this.radioButton.setChecked(true);
		} else {
			this.radioButton.setChecked(false);
		}
		return view;
	}
}
