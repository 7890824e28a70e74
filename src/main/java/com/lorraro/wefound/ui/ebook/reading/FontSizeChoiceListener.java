/*
 * Does nothing when a row is tapped; the list itself keeps track of the checked row until a button
 * closes the dialog.
 */
package com.lorraro.wefound.ui.ebook.reading;

import android.content.DialogInterface;

class FontSizeChoiceListener
implements DialogInterface.OnClickListener {
	FontSizeChoiceListener() {
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
	}
}
