/*
 * Stand-in for TSnackbar (com.androidadvance.topsnackbar), which no Maven repository serves: the
 * members the app calls. A bar with a message and an optional action button, shown at the top of
 * the nearest CoordinatorLayout or content frame above the given view. Unless its duration is
 * LENGTH_INDEFINITE it hides itself after 2.75 s; a click on the action runs it and hides the
 * bar. Showing a bar hides the one shown before it. Its layout (res/layout/tsnackbar_layout.xml)
 * names the message snackbar_text.
 */
package com.androidadvance.topsnackbar;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class TSnackbar {
    public static final int LENGTH_INDEFINITE = -2;
    /** How long a bar of any other duration (the app passes 0, LENGTH_LONG) stays. */
    private static final long SHOWN_MILLIS = 2750;

    private static TSnackbar shown;

    private final ViewGroup parent;
    private final View view;
    private final Button actionView;
    private final int duration;
    private final Runnable hide = this::dismiss;

    private TSnackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        Context context = parent.getContext();
        view = LayoutInflater.from(context).inflate(R.layout.tsnackbar_layout, parent, false);
        TextView textView = view.findViewById(R.id.snackbar_text);
        textView.setText(text);
        actionView = view.findViewById(R.id.snackbar_action);
    }

    public static TSnackbar make(View view, CharSequence text, int duration) {
        return new TSnackbar(findParent(view), text, duration);
    }

    /** The nearest CoordinatorLayout at or above view, else the content frame. */
    private static ViewGroup findParent(View view) {
        ViewGroup frame = null;
        while (view != null) {
            if (view instanceof CoordinatorLayout) return (ViewGroup) view;
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) return (ViewGroup) view;
                frame = (ViewGroup) view;
            }
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        return frame;
    }

    /** The bar; its message is the TextView snackbar_text. */
    public View getView() {
        return view;
    }

    public TSnackbar setAction(CharSequence text, final View.OnClickListener listener) {
        actionView.setText(text);
        actionView.setVisibility(View.VISIBLE);
        actionView.setOnClickListener(v -> {
            listener.onClick(v);
            dismiss();
        });
        return this;
    }

    public TSnackbar setActionTextColor(int color) {
        actionView.setTextColor(color);
        return this;
    }

    public void show() {
        if (shown != null) shown.dismiss();
        shown = this;
        // The bar is added at once here. The library slides the bar in when shown, and out when
        // dismissed.
        parent.addView(view);
        // LENGTH_SHORT (-1) also stays 2.75 s here. TSnackbar, like Snackbar, hides a LENGTH_SHORT
        // bar after 1.5 s.
        if (duration != LENGTH_INDEFINITE) view.postDelayed(hide, SHOWN_MILLIS);
    }

    private void dismiss() {
        view.removeCallbacks(hide);
        parent.removeView(view);
        if (shown == this) shown = null;
    }
}
