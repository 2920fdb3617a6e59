/*
 * Stand-in for the MProgressDialog of MNProgressHUD (com.maning.mndialoglibrary), which no Maven
 * repository serves: the members the app calls. One waiting dialog at a time, a spinning wheel
 * over a message; showing it again while it is up only changes the message.
 */
package com.maning.mndialoglibrary;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class MProgressDialog {
    private static Dialog dialog;
    private static Context owner;
    private static TextView messageView;

    private MProgressDialog() {
    }

    public static void showProgress(Context context, String message) {
        if (dialog == null || owner != context) {
            dismissProgress();
            owner = context;
            LinearLayout box = HudDialogs.box(context);
            box.addView(new ProgressBar(context));
            messageView = HudDialogs.message(context);
            box.addView(messageView);
            dialog = HudDialogs.dialog(context, box);
            dialog.setCancelable(false);
        }
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void dismissProgress() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        owner = null;
        messageView = null;
    }
}
