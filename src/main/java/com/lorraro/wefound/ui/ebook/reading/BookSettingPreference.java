/*
 * A plain preference whose click shows the host activity's managed dialog 2, which
 * BaseBookSettingPage builds as the about view, so the context must be an Activity.
 */
package com.lorraro.wefound.ui.ebook.reading;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;

public class BookSettingPreference
extends Preference {
	public BookSettingPreference(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	@Override
	protected void onClick() {
		((Activity) this.getContext()).showDialog(2);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray typedArray, int index) {
		// Reads the XML default as an integer, 0 if absent.
		return typedArray.getInteger(index, 0);
	}
}
