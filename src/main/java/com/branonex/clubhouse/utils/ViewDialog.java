package com.branonex.clubhouse.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A small progress dialog that cannot be cancelled by the user; the screen hides it when its work
 * is done.
 */
public class ViewDialog {

    private Dialog dialog;

    public ViewDialog(Activity activity) {
        dialog = new Dialog(activity);
        // Must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps do not close it; only hideDialog does.
        dialog.setCancelable(false);
        dialog.setContentView(new ProgressBar(activity));
        // Transparent so that only the spinner shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showDialog() {
        dialog.show();
    }

    public void hideDialog() {
        dialog.dismiss();
    }
}
