/*
 * Stand-in for the MStatusDialog of MNProgressHUD (com.maning.mndialoglibrary), which no Maven
 * repository serves: the members the app calls. A short-lived status box, an icon over a message,
 * that closes itself after two seconds.
 */
package com.maning.mndialoglibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MStatusDialog {
    private static final long SHOW_MILLIS = 2000;

    private final Context context;

    public MStatusDialog(Context context) {
        this.context = context;
    }

    public void show(String message, Drawable icon) {
        LinearLayout box = HudDialogs.box(context);
        ImageView iconView = new ImageView(context);
        iconView.setImageDrawable(icon);
        int size = HudDialogs.dp(context, 40);
        box.addView(iconView, new LinearLayout.LayoutParams(size, size));
        TextView messageView = HudDialogs.message(context);
        messageView.setText(message);
        box.addView(messageView);
        final Dialog dialog = HudDialogs.dialog(context, box);
        dialog.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, SHOW_MILLIS);
    }
}
