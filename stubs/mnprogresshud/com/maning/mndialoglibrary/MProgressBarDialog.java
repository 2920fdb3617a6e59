/*
 * Stand-in for the MProgressBarDialog of MNProgressHUD (com.maning.mndialoglibrary), which no
 * Maven repository serves: the members the app calls. A dialog that shows a progress from 0 to
 * 100 over a message, as a horizontal bar or as a ring (its style); dismiss() closes it.
 */
package com.maning.mndialoglibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MProgressBarDialog {
    public static final int STYLE_HORIZONTAL = 0;
    public static final int STYLE_CIRCLE = 1;

    private final Dialog dialog;
    private final TextView messageView;
    private final ProgressBar bar;
    private final RingView ring;

    private MProgressBarDialog(Context context, int style) {
        LinearLayout box = HudDialogs.box(context);
        if (style == STYLE_CIRCLE) {
            bar = null;
            ring = new RingView(context);
            int size = HudDialogs.dp(context, 48);
            box.addView(ring, new LinearLayout.LayoutParams(size, size));
        } else {
            ring = null;
            bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(100);
            box.addView(bar, new LinearLayout.LayoutParams(HudDialogs.dp(context, 160), LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        messageView = HudDialogs.message(context);
        box.addView(messageView);
        dialog = HudDialogs.dialog(context, box);
        dialog.setCancelable(false);
    }

    /** Shows the dialog (if it is not up) at the progress, 0 to 100, with the message. */
    public void showProgress(int progress, String message) {
        int clamped = Math.max(0, Math.min(100, progress));
        if (bar != null) {
            bar.setProgress(clamped);
        } else {
            ring.setProgress(clamped);
        }
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static class Builder {
        private final Context context;
        private int style = STYLE_HORIZONTAL;

        public Builder(Context context) {
            this.context = context;
        }

        /** STYLE_HORIZONTAL or STYLE_CIRCLE. */
        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        public MProgressBarDialog build() {
            return new MProgressBarDialog(context, style);
        }
    }

    /** A grey ring with a white arc over the share done. */
    private static class RingView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();
        private int progress;

        RingView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(HudDialogs.dp(context, 4));
        }

        void setProgress(int progress) {
            this.progress = progress;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float inset = paint.getStrokeWidth() / 2;
            oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
            paint.setColor(Color.GRAY);
            canvas.drawOval(oval, paint);
            paint.setColor(Color.WHITE);
            canvas.drawArc(oval, -90, progress * 3.6f, false, paint);
        }
    }
}
