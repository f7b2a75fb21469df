/*
 * Shows at most one AlertDialog at a time through a static field, and keeps a ValidateDialog for
 * the validate flow in another.
 */
package com.jalnodex.cdzmerchant.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.jalnodex.cdzmerchant.R;
import com.jalnodex.cdzmerchant.business.dialog.ValidateDialog;

/**
 * The app's message, confirm and validate dialogs; the buttons call the listeners handed in.
 */
public class FragmentDialog {
    private static AlertDialog dialog;
    public static ValidateDialog validateDialog;

    public static void showDialog(Activity activity, String title, String message, View.OnClickListener okListener) {
        showConfirm(activity, title, message, null, okListener);
    }

    /**
     * Without a cancel listener only the OK button is shown.
     */
    public static void showConfirm(Activity activity, String title, String message,
                                   View.OnClickListener cancelListener, View.OnClickListener okListener) {
        // Closes any earlier dialog, so the static field always refers to the one on screen.
        dismissDialog();
        // Buttons are created with null listeners and replaced after show, because getButton
        // returns them only once the dialog is shown. The replacing click handlers do not dismiss
        // the dialog, so the listeners must do it themselves, for example through dismissDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.ok, null);
        if (cancelListener != null) {
            builder.setNegativeButton(R.string.cancel, null);
        }
        dialog = builder.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(okListener);
        if (cancelListener != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(cancelListener);
        }
    }

    public static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // Cleared, so a second call does nothing.
            dialog = null;
        }
    }

    /**
     * Prepares validateDialog for the activity; showRecord fills and shows it.
     */
    public static void showLoading(Activity activity, boolean cancelable) {
        validateDialog = new ValidateDialog(activity);
        validateDialog.setCancelable(cancelable);
    }
}
