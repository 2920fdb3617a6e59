/*
 * Draws a filled divider strip under each visible RecyclerView child and reserves matching space
 * below it. Subclasses choose height, color and side insets per adapter position by overriding the
 * protected getters. getItemOffsets adds the divider height in pixels to each item's bottom
 * offset. onDraw paints, beneath the children, a rectangle ending at the child's decorated bottom
 * plus its translationY. The context field is refreshed from the RecyclerView on both paths
 * because the dp-to-pixel conversion reads it.
 */
package com.galvavia.common.decoration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

public class MeetDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Context context;
    protected Rect bounds = new Rect();
    /**
     * Stays 0, a fully transparent color, unless a subclass assigns it or overrides
     * getDividerColor.
     */
    protected int dividerColor;

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        drawDividers(canvas, parent);
    }

    @SuppressLint("NewApi")
    protected void drawDividers(Canvas canvas, RecyclerView parent) {
        // getDividerHeightPx reads this field, so it must be set before the loop converts any
        // height.
        context = parent.getContext();
        // The clipRect calls in the loop are undone by the matching restore, so later drawing on
        // this canvas is not clipped.
        canvas.save();
        int left;
        int right;

        final Paint paint = new Paint();
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // For a view that is being removed this can be RecyclerView.NO_POSITION (-1), which is
            // passed to the getters unchanged.
            final int position = parent.getChildAdapterPosition(parent.getChildAt(i));
            paint.setColor(getDividerColor(position)); // set the color for this divider
            if (parent.getClipToPadding()) {
                // Insets are in dp. For example, a 16 dp inset at density 2 gives 32 px added to
                // the padding.
                left = parent.getPaddingLeft() + dpToPx(context, getLeftInset(position));
                right = parent.getWidth() - parent.getPaddingRight() - dpToPx(context, getRightInset(position));
                canvas.clipRect(left, parent.getPaddingTop(), right,
                        parent.getHeight() - parent.getPaddingBottom());
            } else {
                // Without clipToPadding the divider spans the full width and the insets are
                // ignored.
                left = 0;
                right = parent.getWidth();
            }
            final View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, bounds);

            // Adding translationY makes the divider move with an item that is animating
            // vertically.
            final int bottom = bounds.bottom + Math.round(ViewCompat.getTranslationY(child));
            // With the default 0.5 dp, density 2 gives 1 px and density 1 gives Math.round(0.5f) =
            // 1 px, while density 0.75 gives round(0.375) = 0, so no divider is drawn.
            final int top = bottom - getDividerHeightPx(position);
            canvas.drawRect(left, top, right, bottom, paint);
        }

        canvas.restore();
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        context = parent.getContext();
        // The bottom offset equals the divider height, so the strip drawn in drawDividers fills
        // this reserved space.
        outRect.set(0, 0, 0, getDividerHeightPx(parent.getChildAdapterPosition(view)));
    }

    private int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    // divider height converted from dp to pixels
    private int getDividerHeightPx(int position) {
        return dpToPx(context, getDividerHeightDp(position));
    }

    protected float getLeftInset(int position) {
        return 0;
    }

    protected float getRightInset(int position) {
        return 0;
    }

    protected float getDividerHeightDp(int position) {
        return 0.5f;
    }

    protected int getDividerColor(int position) {
        return dividerColor;
    }

}
