/*
 * Builds alert dialogs chosen by a numeric id and refreshes activity-managed dialogs. createDialog
 * maps ids 101 to 104 to fixed builders and wires the caller's click listener to the buttons. It
 * also adds a DialogCancelListener, so a cancel reaches that listener with which 10000.
 * refreshDialog discards a dialog and shows it again, so the activity builds it anew.
 */
package com.lorraro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.lorraro.cnappwefound.R;

public class DialogHelper {
    /**
     * removeDialog must come before showDialog: dropping the cached instance makes the activity
     * create the dialog again instead of reusing the old one. A null activity is ignored.
     */
    public static void refreshDialog(Activity activity, int dialogId) {
        if (activity != null) {
            activity.removeDialog(dialogId);
            activity.showDialog(dialogId);
        }
    }

    /**
     * Returns null for a null context or for any id other than 101 to 104. dialogView is used only
     * by 104.
     */
    public static Dialog createDialog(Context context, View dialogView, DialogInterface.OnClickListener onClickListener, int dialogId) {
        Dialog dialog = null;
        if (context != null) {
            DialogCancelListener dialogCancelListener = new DialogCancelListener(onClickListener);
            switch (dialogId) {
                // A single negative button uses the caller's listener, and a cancel reaches that
                // same listener.
                case 101:
                    dialog = new AlertDialog.Builder(context)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(R.string.dialog_alert_title)
                            .setMessage(R.string.dialog_alert_msg_sdcard_not_available)
                            .setNegativeButton(R.string.dialog_confirm_exit, onClickListener)
                            .setOnCancelListener(dialogCancelListener)
                            .create();
                    break;

                // Both buttons go to the caller's listener, which tells them apart by the which
                // argument.
                case 102:
                    dialog = new AlertDialog.Builder(context)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(R.string.common_string_alert_unable_to_connect_title)
                            .setMessage(R.string.common_string_alert_unable_to_connect_msg)
                            .setPositiveButton(R.string.info_netsetting, onClickListener)
                            .setNegativeButton(R.string.dialog_confirm_cancel, onClickListener)
                            .setOnCancelListener(dialogCancelListener)
                            .create();
                    break;

                // The button uses ExitOnClickListener instead of onClickListener, so the caller's
                // listener hears only a cancel.
                case 103:
                    dialog = new AlertDialog.Builder(context)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(R.string.dialog_alert_title)
                            .setMessage(R.string.dialog_alert_msg_app_exit)
                            .setNegativeButton(
                                    R.string.dialog_confirm_exit,
                                    new ExitOnClickListener(context))
                            .setOnCancelListener(dialogCancelListener)
                            .create();
                    break;

                // The caller's dialogView is shown in the dialog along with the message. OK and
                // cancel both go to the caller's listener.
                case 104:
                    dialog = new AlertDialog.Builder(context)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setTitle(R.string.common_string_alert_prompt_title)
                            .setMessage(R.string.common_string_alert_eula_prompt)
                            .setView(dialogView)
                            .setPositiveButton(R.string.dialog_confirm_ok, onClickListener)
                            .setNegativeButton(R.string.dialog_confirm_cancel, onClickListener)
                            .setOnCancelListener(dialogCancelListener)
                            .create();
                    break;
            }
        }
        return dialog;
    }
}
