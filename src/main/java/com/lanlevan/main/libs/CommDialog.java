package com.lanlevan.main.libs;

import android.content.Context;
import android.widget.Toast;

import com.lanlevan.main.widget.DTProgressDialog;

import java.lang.ref.WeakReference;

/**
 * The one progress dialog shown while a request runs, and a short message.
 */
public class CommDialog {

    private static DTProgressDialog progressDialog;

    /**
     * The screen of the last startProgressDialog(Context, boolean), for the calls without one.
     */
    private static WeakReference<Context> lastContext = new WeakReference<Context>(null);

    /**
     * Shows the progress dialog over the given screen, closing one still shown.
     */
    public static void startProgressDialog(Context context, boolean cancelable) {
        lastContext = new WeakReference<Context>(context);
        stopProgressDialog();
        progressDialog = new DTProgressDialog(context);
        progressDialog.setCancelable(cancelable);
        progressDialog.create();
        progressDialog.show();
    }

    /**
     * Shows the progress dialog over the screen last given; without one nothing is shown.
     */
    public static void startProgressDialog(boolean cancelable) {
        Context context = lastContext.get();
        if (context != null) {
            startProgressDialog(context, cancelable);
        }
    }

    public static void stopProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    public static void ShowMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
