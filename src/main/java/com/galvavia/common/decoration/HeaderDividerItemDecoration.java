package com.galvavia.common.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 头部与底部的条目不绘制分隔线
 */
public class HeaderDividerItemDecoration extends PaddingDividerItemDecoration {


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A value from parent.f of 2 or less, or within the last two of the adapter's count, gets
        // top 0. With 10 items that is 0–2 and 8–9. Only top is changed here.
        if ((position <= 2)) {
            outRect.top = 0;
        } else if (position >= (parent.getAdapter().getItemCount() - 2)) {
            outRect.top = 0;
        } else {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }

    @Override
    protected void drawDividers(Canvas canvas, RecyclerView parent) {
        // Save and restore bracket the clip so later drawing on this canvas is not clipped.
        canvas.save();
        int left;
        int right;

        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft() + paddingLeft;
            right = parent.getWidth() - parent.getPaddingRight() - paddingRight;
            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        final Paint paint = new Paint();
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Only child indexes from 2 to itemCount minus 2 get a divider. With 10 items that is
            // children 2 to 8.
            if (i >= 2 && i <= (parent.getAdapter().getItemCount() - 2)) {
                final View child = parent.getChildAt(i);
                parent.getDecoratedBoundsWithMargins(child, bounds);

                final int bottom = bounds.bottom + Math.round(ViewCompat.getTranslationY(child));
                final int top = bottom - dividerHeight;
                canvas.drawRect(left, top, right, bottom, paint);
            }

        }
        canvas.restore();
    }

    protected HeaderDividerItemDecoration() {
        super(null, 0, 0);
    }
}
