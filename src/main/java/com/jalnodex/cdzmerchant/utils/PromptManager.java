/*
 * Shows one progress dialog at a time through a static field, plus short toast messages.
 */
package com.jalnodex.cdzmerchant.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * The loading prompt (one at a time) and short messages.
 */
public class PromptManager {
    private static ProgressDialog dialog;

    public static void show(Context context) {
        // By default the back key cancels the prompt, and a touch outside does not.
        show(context, true, false);
    }

    public static void show(Context context, boolean cancelable, boolean cancelOnTouchOutside) {
        // The previous prompt is closed first, so only the newest one is ever held.
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
