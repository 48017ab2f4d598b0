/*
 * Builds and shows an alert with a title, a message and one positive button, whose press is passed
 * to the caller's callback along with the dialog. The cancelable flag decides whether back can
 * dismiss it without the callback running.
 */
package com.quarario.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class CustomDialog {

    public interface SingleClickInterface {
        void onSingleClick(DialogInterface dialogInterface);
    }

    public static void openSingleClickDialog(Context context, String title, String message, boolean cancelable, String button, SingleClickInterface singleClickInterface) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(button, (dialogInterface, which) -> singleClickInterface.onSingleClick(dialogInterface))
                .show();
    }
}
