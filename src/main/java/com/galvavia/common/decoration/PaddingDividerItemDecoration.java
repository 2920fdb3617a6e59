/*
 * Draws a fixed-height divider over the bottom of each visible RecyclerView child, inset from the
 * left and right, and reserves that height below every item. The constructor converts both insets
 * and a 0.5 dp height to pixels once, using the given context's display metrics. setDividerColor
 * changes the color and returns the decoration for chaining. Drawing happens in onDrawOver, so
 * dividers are painted on top of the children rather than beneath them.
 */
package com.galvavia.common.decoration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

public class PaddingDividerItemDecoration extends RecyclerView.ItemDecoration {
    protected final int paddingLeft;
    protected final int paddingRight;
    protected final Rect bounds;
    protected int dividerColor;
    protected int dividerHeight;
    /**
     * Used only by the constructor's conversions. Later density changes are not reflected, because
     * the pixel values are fixed there.
     */
    private Context context;

    /**
     * Provides insets in device independent pixels (dp) for the left and right sides of the divider.
     *
     * @param context             The {@link Context}, used to access resources.
     * @param insetLeftDimenDp    The left inset in dp.
     * @param insetRightDimenDp   The right inset in dp.
     */
    public PaddingDividerItemDecoration(Context context, float insetLeftDimenDp, float insetRightDimenDp) {
        bounds = new Rect();
        // Default color, replaceable through setDividerColor. It is read afresh on each draw.
        dividerColor = Color.parseColor("#eaeaea");
        this.context = context;
        paddingLeft = dpToPx(context, insetLeftDimenDp);
        paddingRight = dpToPx(context, insetRightDimenDp);
        // For example, 0.5 dp gives 1 px at density 1 or 2 but rounds to 0 at density 0.75.
        dividerHeight = dpToPx(context, 0.5f);
    }

    public PaddingDividerItemDecoration setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        // Returning this allows the call to be chained directly onto the constructor.
        return this;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        drawDividers(canvas, parent);
    }

    @SuppressLint("NewApi")
    protected void drawDividers(Canvas canvas, RecyclerView parent) {
        // Saves the canvas so the clipRect below is undone by the restore after the loop.
        canvas.save();
        final int left;
        final int right;
        // The bounds are computed once outside the loop because the insets are the same for every
        // item. With a width of 1080, padding 0 and insets of 32 px each, dividers run from 32 to
        // 1048.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft() + paddingLeft;
            right = parent.getWidth() - parent.getPaddingRight() - paddingRight;
            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            // Without clipToPadding the insets are ignored and the divider spans the full width.
            left = 0;
            right = parent.getWidth();
        }

        final Paint paint = new Paint();
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // The decorated bounds include the offset added in getItemOffsets, so bounds.bottom
            // lies under the reserved dividerHeight strip.
            parent.getDecoratedBoundsWithMargins(child, bounds);

            // Each divider is dividerHeight tall and ends at bounds.bottom plus the rounded
            // ViewCompat.getTranslationY value.
            final int bottom = bounds.bottom + Math.round(ViewCompat.getTranslationY(child));
            final int top = bottom - dividerHeight;
            canvas.drawRect(left, top, right, bottom, paint);
        }
        canvas.restore();
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets the same bottom offset, the last one included, and it matches the drawn
        // height.
        outRect.set(0, 0, 0, dividerHeight);
    }

    private int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
