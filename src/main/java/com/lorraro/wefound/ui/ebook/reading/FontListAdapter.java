/*
 * Backs the font chooser list with one row per entry in the page's fontNames. Each row shows a
 * fixed sample character and the font name, both drawn in the Typeface at the same position in the
 * page's typefaces list. Each row also has a radio button that is checked only when its position
 * equals the page's selectedIndex.
 */
package com.lorraro.wefound.ui.ebook.reading;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorraro.cnappwefound.R;

class FontListAdapter
extends BaseAdapter {
	final BaseBookReadFontPage page;
	private LayoutInflater inflater;
	private RadioButton radioButton;

	public FontListAdapter(BaseBookReadFontPage page, Context context) {
		super();
		this.page = page;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return page.fontNames.size();
	}

	@Override
	public Object getItem(int position) {
		return page.fontNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		// A new row is inflated on every call and the recycled view is ignored, so each row's
		// check state is always set afresh from selectedIndex.
		view = this.inflater.inflate(R.layout.list_font_layout, null);
		TextView sampleView = (TextView) view.findViewById(R.id.bookread_theme_value_Icon);
		sampleView.setTypeface((Typeface) page.typefaces.get(position));
		sampleView.setText("\u5b57");
		TextView nameView = (TextView) view.findViewById(R.id.bookread_theme_value_text);
		nameView.setTypeface((Typeface) page.typefaces.get(position));
		nameView.setText((CharSequence) page.fontNames.get(position));
		this.radioButton = (RadioButton) view.findViewById(R.id.bookread_theme_value_switch);
		if (position == page.selectedIndex) {
			this.radioButton.setChecked(true);
		} else {
			this.radioButton.setChecked(false);
		}
		return view;
	}
}
