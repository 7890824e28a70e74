/*
 * Closes the reading page when the dialog button it is attached to is pressed; the button index is
 * ignored.
 */
package com.lorraro.wefound.ui.ebook.reading;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
	final BaseBookReadPage page;

	FinishOnClickListener(BaseBookReadPage page) {
		this.page = page;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		this.page.finish();
	}
}
