/*
 * Stand-in for BottomSheet (com.cocosw.bottomsheet) as the app used it: the app was built against
 * a modified copy, and the served com.cocosw:bottomsheet 1.4.0 (like 1.3.x) lacks divider(), the
 * text sizes, the gravities and sheet(id, text, gravity) that the app calls. The members the app
 * calls: a dialog at the bottom of the screen with an optional title over the items, in the order
 * they were added, dividers between them where asked; tapping an item closes the sheet and hands
 * the item's id to the listener.
 */
package com.cocosw.bottomsheet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BottomSheet extends Dialog {

    private BottomSheet(final Builder builder) {
        super(builder.activity);
        Context context = builder.activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);

        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        if (builder.title != null) {
            TextView title = new TextView(context);
            title.setText(builder.title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.titleTextSize);
            title.setTextColor(Color.parseColor("#999999"));
            title.setGravity(Gravity.CENTER);
            int padding = dp(12);
            title.setPadding(dp(16), padding, dp(16), padding);
            list.addView(title, matchWidth(ViewGroup.LayoutParams.WRAP_CONTENT));
            list.addView(divider(context), matchWidth(Math.max(1, dp(0.5f))));
        }
        for (final Item item : builder.items) {
            if (item == null) {
                list.addView(divider(context), matchWidth(Math.max(1, dp(0.5f))));
                continue;
            }
            TextView row = new TextView(context);
            row.setText(item.text);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.textSize);
            row.setTextColor(Color.parseColor("#333333"));
            row.setGravity((item.gravity != Gravity.NO_GRAVITY ? item.gravity : builder.gravity) | Gravity.CENTER_VERTICAL);
            row.setMinHeight(dp(48));
            row.setPadding(dp(16), dp(8), dp(16), dp(8));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (builder.listener != null) {
                        builder.listener.onClick(BottomSheet.this, item.id);
                    }
                }
            });
            list.addView(row, matchWidth(ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        setContentView(scroll);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int dp(float dp) {
        return Math.round(dp * getContext().getResources().getDisplayMetrics().density);
    }

    private static LinearLayout.LayoutParams matchWidth(int height) {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
    }

    private static View divider(Context context) {
        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#E5E5E5"));
        return line;
    }

    private static class Item {
        final int id;
        final CharSequence text;
        final int gravity;

        Item(int id, CharSequence text, int gravity) {
            this.id = id;
            this.text = text;
            this.gravity = gravity;
        }
    }

    public static class Builder {
        private final Activity activity;
        /** The items in order; null marks a divider. */
        private final List<Item> items = new ArrayList<>();
        private CharSequence title;
        private float titleTextSize = 14;
        private float textSize = 16;
        private int gravity = Gravity.START;
        private DialogInterface.OnClickListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder title(int titleRes) {
            return title(activity.getText(titleRes));
        }

        /** The title's text size, in sp. */
        public Builder titleTextSize(float size) {
            titleTextSize = size;
            return this;
        }

        /** The items' text size, in sp. */
        public Builder textSize(float size) {
            textSize = size;
            return this;
        }

        /** The gravity of the items added without one of their own. */
        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder sheet(int id, CharSequence text) {
            return sheet(id, text, Gravity.NO_GRAVITY);
        }

        public Builder sheet(int id, CharSequence text, int gravity) {
            items.add(new Item(id, text, gravity));
            return this;
        }

        /** A line between the items added before and after it. */
        public Builder divider() {
            items.add(null);
            return this;
        }

        /** Told the id of the item chosen. */
        public Builder listener(DialogInterface.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public BottomSheet build() {
            return new BottomSheet(this);
        }

        public BottomSheet show() {
            BottomSheet sheet = build();
            sheet.show();
            return sheet;
        }
    }
}
