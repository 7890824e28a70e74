/*
 * A button listener that does nothing; AlertDialog closes itself on the click, so pressing the
 * button only dismisses the dialog.
 */
package com.lorraro.wefound.ui.ebook.reading;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	CancelClickListener() {}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {}
}
