/*
 * Stand-in for StateLayout (com.lufficc.stateLayout), which no Maven repository serves: the
 * members the app calls. A FrameLayout that shows one state at a time: its content (the children
 * it was given), a loading view, an empty view (an image and a message; a click on it runs the
 * empty action) or an error view (an image, a message and a retry button that runs the error
 * action). It starts with its content.
 */
package com.lufficc.stateLayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class StateLayout extends FrameLayout {
    private final ProgressBar progressView;
    private final LinearLayout emptyView;
    private final ImageView emptyImageView;
    private final TextView emptyTextView;
    private final LinearLayout errorView;
    private final ImageView errorImageView;
    private final TextView errorTextView;
    private final Button retryButton;

    public StateLayout(Context context) {
        this(context, null);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressView = new ProgressBar(context);
        addView(progressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        emptyView = stateView(context);
        emptyImageView = new ImageView(context);
        emptyTextView = messageView(context, "暂无数据");
        emptyView.addView(emptyImageView);
        emptyView.addView(emptyTextView);

        errorView = stateView(context);
        errorImageView = new ImageView(context);
        errorTextView = messageView(context, "加载失败");
        retryButton = new Button(context);
        retryButton.setText("重试");
        errorView.addView(errorImageView);
        errorView.addView(errorTextView);
        errorView.addView(retryButton);
        show(null);
    }

    private LinearLayout stateView(Context context) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    private static TextView messageView(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.GRAY);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (context.getResources().getDisplayMetrics().density * 12);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    /** Shows the state view, or with null the content: every child that is not a state view. */
    private void show(View state) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isState = child == progressView || child == emptyView || child == errorView;
            child.setVisibility(child == state || (state == null && !isState) ? VISIBLE : GONE);
        }
    }

    public void showContentView() {
        show(null);
    }

    public void showProgressView() {
        show(progressView);
    }

    /** Shows the empty view with this message (null keeps the last one). */
    public void showEmptyView(String message) {
        if (message != null) emptyTextView.setText(message);
        show(emptyView);
    }

    /** Shows the error view with this message (null keeps the last one). */
    public void showErrorView(String message) {
        if (message != null) errorTextView.setText(message);
        show(errorView);
    }

    /** Run by a click on the empty view. */
    public void setEmptyAction(OnClickListener action) {
        emptyView.setOnClickListener(action);
    }

    /** Run by the error view's retry button. */
    public void setErrorAction(OnClickListener action) {
        retryButton.setOnClickListener(action);
    }

    public ImageView getEmptyImageView() {
        return emptyImageView;
    }

    public ImageView getErrorImageView() {
        return errorImageView;
    }
}
