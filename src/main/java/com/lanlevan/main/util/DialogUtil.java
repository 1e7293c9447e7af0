/*
 * Builds and shows a two-button alert in one call, with the title, message and button labels given
 * by the caller. Nothing is returned, so callers react only through DialogCallBack.
 */
package com.lanlevan.main.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanlevan.main.ui.interfaces.DialogCallBack;

/**
 * Confirm dialogs of the old screens.
 */
public class DialogUtil {

    /**
     * Shows a two-button dialog; the buttons call clickPoisitiveBtn / clickNegativBtn and close
     * it.
     */
    public static void alertDialog(Context context, String title, String message, String positive,
                                   String negative, final DialogCallBack callBack) {
        // show() creates and displays the dialog at once, so the context must be one that can host
        // a window, such as an activity.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes before the callback runs, so a callback that opens
                        // another dialog doesn't stack it behind this one.
                        dialog.dismiss();
                        // The callback is used only on a tap, so a null callback fails only when a
                        // button is pressed.
                        callBack.clickPoisitiveBtn();
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callBack.clickNegativBtn();
                    }
                })
                .show();
    }
}
