/*
 * Stand-in for SwipeBackHelper's SwipeBackPage (com.jude.swipbackhelper), which no Maven
 * repository serves: the members the app calls. While the page is enabled, a drag that starts
 * within the edge percent of the width from the left edge moves the content with the finger; let
 * go past a third of the width it finishes the activity, else the content goes back. The library
 * also slides the page below along ("relate"); this stand-in does not, so those settings have no
 * effect. Enabled, with a 10% edge, until set otherwise.
 */
package com.jude.swipbackhelper;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackPage {
    private final Activity activity;
    private boolean enabled = true;
    private float edgePercent = 0.1f;

    SwipeBackPage(Activity activity) {
        this.activity = activity;
    }

    public SwipeBackPage setSwipeBackEnable(boolean enable) {
        enabled = enable;
        return this;
    }

    public SwipeBackPage setSwipeRelateEnable(boolean enable) {
        return this;
    }

    public SwipeBackPage setSwipeRelateOffset(int offset) {
        return this;
    }

    public SwipeBackPage setSwipeEdgePercent(float percent) {
        edgePercent = percent;
        return this;
    }

    /** Puts the swipe frame between the window's decor and its content. */
    void attach() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        SwipeFrame frame = new SwipeFrame(activity);
        frame.addView(content);
        decor.addView(frame, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private final class SwipeFrame extends FrameLayout {
        private final int touchSlop;
        private float downX;
        private boolean fromEdge;
        private boolean dragging;

        SwipeFrame(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            if (!enabled) return false;
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                fromEdge = downX <= getWidth() * edgePercent;
                dragging = false;
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                dragging = fromEdge && event.getX() - downX > touchSlop;
            }
            return dragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!enabled || !fromEdge) return false;
            View content = getChildAt(0);
            float dx = Math.max(0f, event.getX() - downX);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    content.setTranslationX(dx);
                    break;
                case MotionEvent.ACTION_UP:
                    if (dx > getWidth() / 3f) activity.finish();
                    else content.setTranslationX(0f);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    content.setTranslationX(0f);
                    break;
            }
            return true;
        }
    }
}
