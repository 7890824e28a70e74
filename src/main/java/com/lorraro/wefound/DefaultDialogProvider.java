/*
 * Turns a numeric dialog id into a dialog on screen. A switch builds the AlertDialog for each id
 * it knows, and any other id is passed on to DialogHelper.createDialog, which may also return
 * null. Every AlertDialog built here sends its button presses and list choices to the caller's
 * single listener. Cancelling one of these dialogs goes to a CancelForwarder made from this
 * provider and that same listener. showToast hands its arguments straight to Toast.
 */
package com.lorraro.wefound;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lorraro.util.DialogHelper;
import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.ui.UiProvider;

/**
 * Builds the AlertDialogs for the ids listed in showDialog. Every other id goes to DialogHelper
 * with the caller's view.
 */
public class DefaultDialogProvider implements UiProvider
{
    /**
     * The provider has no fields, so one instance can serve any number of showDialog calls.
     */
    public DefaultDialogProvider()
    {
    }

    /**
     * Returns false for a null context or when no dialog could be built. view is used only by the
     * DialogHelper fallback, and sortType only by id 203.
     */
    @Override
    public boolean showDialog(Context context, int dialogId, View view, DialogInterface.OnClickListener listener, String sortType)
    {
        // Returning here happens before any dialog or forwarder is built, so the listener is never
        // called for a null context.
        if (context == null)
            return false;

        // This stays null for any id the switch does not match, and that null is what sends the id
        // to the DialogHelper fallback below.
        Dialog dialog = null;
        // This one forwarder is shared by whichever AlertDialog the switch builds. The
        // DialogHelper fallback is never given it, so cancel handling for those ids depends on
        // DialogHelper.
        CancelForwarder cancelForwarder = new CancelForwarder(this, listener);

        // Every case assigns dialog and breaks, so the order of cases does not matter. The one
        // exception is 201, which falls through to share 202's dialog.
        switch (dialogId)
        {
        // Both buttons report to the same listener, which tells them apart by its which argument,
        // DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
        case 205:
            dialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.dialogtitle_import_books)
                    .setMessage(R.string.alert_dialog_long_message_content)
                    .setPositiveButton(R.string.dialog_confirm_ok, listener)
                    .setNegativeButton(R.string.dialog_confirm_cancel, listener)
                    .setOnCancelListener(cancelForwarder)
                    .create();
            break;
        // Ids 206 and 208 share the task-deleting title and differ only in their message resource.
        // Ids 204 and 207 pair the same way for books.
        case 206:
            dialog = new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.dialogtitle_confirm_task_deleting)
                    .setMessage(R.string.dialogmessage_confirm_task_deleting)
                    .setPositiveButton(R.string.dialog_confirm_ok, listener)
                    .setNegativeButton(R.string.dialog_confirm_cancel, listener)
                    .setOnCancelListener(cancelForwarder)
                    .create();
            break;
        case 204:
            dialog = new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.dialogtitle_confirm_book_deleting)
                    .setMessage(R.string.dialogmessage_confirm_book_deleting)
                    .setPositiveButton(R.string.dialog_confirm_ok, listener)
                    .setNegativeButton(R.string.dialog_confirm_cancel, listener)
                    .setOnCancelListener(cancelForwarder)
                    .create();
            break;
        case 208:
            dialog = new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.dialogtitle_confirm_task_deleting)
                    .setMessage(R.string.dialogmessage_confirm_task_delete_all)
                    .setPositiveButton(R.string.dialog_confirm_ok, listener)
                    .setNegativeButton(R.string.dialog_confirm_cancel, listener)
                    .setOnCancelListener(cancelForwarder)
                    .create();
            break;
        case 207:
            dialog = new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.dialogtitle_confirm_book_deleting)
                    .setMessage(R.string.dialogmessage_confirm_book_delete_all)
                    .setPositiveButton(R.string.dialog_confirm_ok, listener)
                    .setNegativeButton(R.string.dialog_confirm_cancel, listener)
                    .setOnCancelListener(cancelForwarder)
                    .create();
            break;
        case 203:
            {
                // indexOfSortTypeValue gives -1 for a null, empty or unmatched sortType, and a
                // checked item of -1 leaves every radio button clear.
                int sortTypeIndex = WeFoundEnvironment.indexOfSortTypeValue(context, sortType);
                // Picking an item calls the listener with that item's index as which. A
                // single-choice list does not close on its own when an item is picked.
                dialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.dialogtitle_sort_order)
                        .setSingleChoiceItems(R.array.single_choice_dialog_items_sorttype, sortTypeIndex, listener)
                        .setOnCancelListener(cancelForwarder)
                        .create();
            }
            break;
        // Both ids show the same search-range list with item 0 pre-checked. Only the caller's
        // listener can tell which of the two ids opened it.
        case 201:
        case 202:
            dialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.dialogtitle_search_range)
                    .setSingleChoiceItems(R.array.single_choice_dialog_items_searchrange, 0, listener)
                    .setOnCancelListener(cancelForwarder)
                    .create();
            break;
        // The message is a format string filled in by String.format with one more string resource.
        // The readmark_deleting text therefore must not need more than one argument, or
        // String.format throws. Ids 209, 211 and 210 fill it with info_mark, info_note and
        // info_bright.
        case 209:
            dialog = new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.dialogtitle_confirm_readmark_deleting)
                    .setMessage(String.format(context.getString(R.string.dialogmessage_confirm_readmark_deleting), context.getString(R.string.info_mark)))
                    .setPositiveButton(R.string.dialog_confirm_ok, listener)
                    .setNegativeButton(R.string.dialog_confirm_cancel, listener)
                    .setOnCancelListener(cancelForwarder)
                    .create();
            break;
        case 211:
            dialog = new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.dialogtitle_confirm_readmark_deleting)
                    .setMessage(String.format(context.getString(R.string.dialogmessage_confirm_readmark_deleting), context.getString(R.string.info_note)))
                    .setPositiveButton(R.string.dialog_confirm_ok, listener)
                    .setNegativeButton(R.string.dialog_confirm_cancel, listener)
                    .setOnCancelListener(cancelForwarder)
                    .create();
            break;
        case 210:
            dialog = new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.dialogtitle_confirm_readmark_deleting)
                    .setMessage(String.format(context.getString(R.string.dialogmessage_confirm_readmark_deleting), context.getString(R.string.info_bright)))
                    .setPositiveButton(R.string.dialog_confirm_ok, listener)
                    .setNegativeButton(R.string.dialog_confirm_cancel, listener)
                    .setOnCancelListener(cancelForwarder)
                    .create();
            break;
        // Ids 212, 214 and 213 repeat the 209, 211 and 210 pattern using the delete_all message,
        // so that resource takes the same single argument.
        case 212:
            dialog = new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.dialogtitle_confirm_readmark_deleting)
                    .setMessage(String.format(context.getString(R.string.dialogmessage_confirm_readmark_delete_all), context.getString(R.string.info_mark)))
                    .setPositiveButton(R.string.dialog_confirm_ok, listener)
                    .setNegativeButton(R.string.dialog_confirm_cancel, listener)
                    .setOnCancelListener(cancelForwarder)
                    .create();
            break;
        case 214:
            dialog = new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.dialogtitle_confirm_readmark_deleting)
                    .setMessage(String.format(context.getString(R.string.dialogmessage_confirm_readmark_delete_all), context.getString(R.string.info_note)))
                    .setPositiveButton(R.string.dialog_confirm_ok, listener)
                    .setNegativeButton(R.string.dialog_confirm_cancel, listener)
                    .setOnCancelListener(cancelForwarder)
                    .create();
            break;
        case 213:
            dialog = new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.dialogtitle_confirm_readmark_deleting)
                    .setMessage(String.format(context.getString(R.string.dialogmessage_confirm_readmark_delete_all), context.getString(R.string.info_bright)))
                    .setPositiveButton(R.string.dialog_confirm_ok, listener)
                    .setNegativeButton(R.string.dialog_confirm_cancel, listener)
                    .setOnCancelListener(cancelForwarder)
                    .create();
            break;
        // Ids 230 and 231 use the info icon instead of the alert icon and differ from each other
        // only in title and message.
        case 230:
            dialog = new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(R.string.upgrade_title)
                    .setMessage(R.string.upgrade_confirm)
                    .setPositiveButton(R.string.dialog_confirm_ok, listener)
                    .setNegativeButton(R.string.dialog_confirm_cancel, listener)
                    .setOnCancelListener(cancelForwarder)
                    .create();
            break;
        case 231:
            dialog = new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(R.string.force_upgrade_title)
                    .setMessage(R.string.force_upgrade_confirm)
                    .setPositiveButton(R.string.dialog_confirm_ok, listener)
                    .setNegativeButton(R.string.dialog_confirm_cancel, listener)
                    .setOnCancelListener(cancelForwarder)
                    .create();
            break;
        default:
            break;
        }

        // Ids with no case above, such as 101 to 104, are built by DialogHelper.
        if (dialog == null)
            dialog = DialogHelper.createDialog(context, view, listener, dialogId);

        // This is reached only when DialogHelper also had nothing for the id, so nothing is shown
        // and the caller learns it from false.
        if (dialog == null)
            return false;

        // show() needs a context that can host a window, such as a running Activity, to succeed.
        dialog.show();
        return true;
    }

    /**
     * duration goes straight to Toast, so callers pass Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    @Override
    public void showToast(Context context, String msg, int duration)
    {
        Toast.makeText(context, msg, duration).show();
    }

    @Override
    public Intent createIntent(Activity activity, String action, String data, String flags, String mark)
    {
        return null;
    }
}
