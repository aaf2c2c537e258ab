package com.branonex.clubhouse.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the screens: messages, the keyboard, the network state and the stored
 * dates.
 */
public class AppUtils {

    /**
     * Shows the message in a Snackbar at the bottom of the screen that holds the view.
     */
    public static void showSnackBar(String message, View view) {
        // The view must be in a shown layout, since the Snackbar finds its parent from it.
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static void hideKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hide the keyboard however it was opened.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * True when the device has an active network that is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network gives false.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * The current time as stored in createdOn and updatedOn, e.g. "04-03-2021 09:30:00".
     */
    public static String getCreatedUpdatedDate() {
        // Uses the device's time zone and default locale, so stored strings follow the device's
        // settings.
        return new SimpleDateFormat(AppConstants.DateFormats.DATETIME_FORMAT_24, Locale.getDefault()).format(new Date());
    }
}
