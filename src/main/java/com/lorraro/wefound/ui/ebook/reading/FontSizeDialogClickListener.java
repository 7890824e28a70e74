package com.lorraro.wefound.ui.ebook.reading;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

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
        // The checked row indexes reading_fontsize_labels and reading_fontsize_values, so those
        // arrays must follow the dialog item order.
        int selectedIndex = alert.getListView().getCheckedItemPosition();
        new ReadingSettings().setFontSize(context, selectedIndex);
    }
}
