package com.branonex.clubhouse.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.branonex.clubhouse.R;

/**
 * Shows plain alert messages.
 */
public class AppDialog {

    /**
     * Shows the message with a single OK button that closes the dialog.
     */
    public static void showAlertDialog(String message, Context context) {
        // A null listener still closes the dialog on OK. The context must be able to show a
        // window, such as an activity.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
