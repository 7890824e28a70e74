package com.lorraro.wefound.ui.ebook.reading;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.reading.widget.ReadingSettings;

/**
 * Saves the font size picked in a single-choice dialog; the which argument is not used.
 */
class FontSizeDialogClickListener implements DialogInterface.OnClickListener {
    private final Context context;

    FontSizeDialogClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlertDialog alert = (AlertDialog) dialog;
        // The checked row indexes reading_fontsize_values, so that array must follow the dialog
        // item order.
        int selectedIndex = alert.getListView().getCheckedItemPosition();
        int[] fontSizeValues = context.getResources().getIntArray(R.array.reading_fontsize_values);
        new ReadingSettings().setFontSize(context, fontSizeValues[selectedIndex]);
    }
}
