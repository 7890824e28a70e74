/*
 * A list preference whose click does not open the usual list dialog but routes by key to another
 * page or dialog. save_theme opens the theme page with request code 1, font_path opens the font
 * page with code 0, and font_size shows the host activity's dialog 1. Nothing happens on a click
 * until setNavigator supplies a controller.
 */
package com.lorraro.wefound.ui.ebook.reading;

import android.app.Activity;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.lorraro.wefound.widget.PageController;

public class BookSettingListPreference
extends ListPreference {
	PageController navigator;

	public BookSettingListPreference(Context context) {
		super(context);
	}

	public BookSettingListPreference(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public void setNavigator(PageController pageController) {
		this.navigator = pageController;
	}

	@Override
	public boolean isPersistent() {
		// The value is always stored, whatever the XML declares.
		return true;
	}

	@Override
	protected void onClick() {
		if (this.navigator != null) {
			String key = this.getKey();
			if (key.equalsIgnoreCase("save_theme")) {
				if (this.navigator != null) {
					this.navigator.openActivityForResult("page_bookthemesetting", null, null, null, 1);
				}
			} else if (key.equalsIgnoreCase("font_size")) {
				((Activity) this.getContext()).showDialog(1);
			} else if (key.equalsIgnoreCase("font_path") && this.navigator != null) {
				this.navigator.openActivityForResult("page_bookfontsetting", null, null, null, 0);
			}
		}
	}
}
