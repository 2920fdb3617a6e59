/*
 * Stand-in for the SwipeRevealLayout of SwipeRevealLayout (com.chauthai.swipereveallayout), which
 * no Maven repository serves: the members the app calls. It holds two children: the first is the
 * secondary view, kept at the right edge, the last the main view, laid over it. A horizontal drag
 * slides the main view left to reveal the secondary view; let go past half its width (or flung
 * left) the row settles open, else closed. open/close move it in code, animated or at once.
 */
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SwipeRevealLayout extends ViewGroup {

    /** Told when the row settles open or closed (ViewBinderHelper keeps the states). */
    interface StateListener {
        void onStateChanged(SwipeRevealLayout layout, boolean opened);
    }

    private final ViewDragHelper dragHelper;
    private View mainView;
    private View secondaryView;
    private boolean opened;
    /** How far the main view is moved left of its closed place, in pixels (0 or negative). */
    private int mainOffset;
    private StateListener stateListener;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        // The library reads XML attributes such as dragEdge and mode; this stub ignores them, so
        // the secondary view always opens from the right.
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
    }

    public void open(boolean animate) {
        moveTo(true, animate);
    }

    public void close(boolean animate) {
        moveTo(false, animate);
    }

    boolean isOpened() {
        return opened;
    }

    void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    private int openOffset() {
        return secondaryView == null ? 0 : -secondaryView.getMeasuredWidth();
    }

    private void moveTo(boolean open, boolean animate) {
        if (mainView == null) {
            setOpened(open);
            return;
        }
        int target = open ? openOffset() : 0;
        if (animate && isLaidOut()) {
            if (dragHelper.smoothSlideViewTo(mainView, getPaddingLeft() + target, mainView.getTop())) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            dragHelper.abort();
            mainView.offsetLeftAndRight(target - mainOffset);
            mainOffset = target;
            invalidate();
        }
        setOpened(open);
    }

    private void setOpened(boolean open) {
        if (opened == open) {
            return;
        }
        opened = open;
        if (stateListener != null) {
            stateListener.onStateChanged(this, open);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            secondaryView = getChildAt(0);
            mainView = getChildAt(getChildCount() - 1);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        if (mainView == null) {
            setMeasuredDimension(resolveSize(horizontalPadding, widthMeasureSpec),
                    resolveSize(verticalPadding, heightMeasureSpec));
            return;
        }
        measureChild(mainView, widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(mainView.getMeasuredWidth() + horizontalPadding, widthMeasureSpec);
        int height = resolveSize(mainView.getMeasuredHeight() + verticalPadding, heightMeasureSpec);
        if (secondaryView != mainView) {
            // The secondary view is as tall as the row when it asks for the parent's height.
            LayoutParams lp = secondaryView.getLayoutParams();
            int childHeight = lp.height == LayoutParams.MATCH_PARENT
                    ? MeasureSpec.makeMeasureSpec(height - verticalPadding, MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(heightMeasureSpec, verticalPadding, lp.height);
            secondaryView.measure(getChildMeasureSpec(widthMeasureSpec, horizontalPadding, lp.width), childHeight);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mainView == null) {
            return;
        }
        int top = getPaddingTop();
        if (secondaryView != mainView) {
            int right = r - l - getPaddingRight();
            secondaryView.layout(right - secondaryView.getMeasuredWidth(), top, right,
                    top + secondaryView.getMeasuredHeight());
        }
        if (dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
            mainOffset = opened ? openOffset() : 0;
        }
        int left = getPaddingLeft() + mainOffset;
        mainView.layout(left, top, left + mainView.getMeasuredWidth(), top + mainView.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == mainView && secondaryView != mainView;
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            // A horizontal drag of the row is not the list's scroll.
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return -openOffset();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.max(getPaddingLeft() + openOffset(), Math.min(left, getPaddingLeft()));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mainOffset = left - getPaddingLeft();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            boolean open = xvel < 0 || (xvel == 0 && mainOffset < openOffset() / 2);
            dragHelper.settleCapturedViewAt(getPaddingLeft() + (open ? openOffset() : 0), releasedChild.getTop());
            ViewCompat.postInvalidateOnAnimation(SwipeRevealLayout.this);
            setOpened(open);
        }
    }
}
