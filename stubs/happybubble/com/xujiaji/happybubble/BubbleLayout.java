/*
 * Stand-in for the BubbleLayout of HappyBubble (com.xujiaji.happybubble), which no Maven
 * repository serves: the app uses it only as a layout view. A FrameLayout that draws a white
 * speech bubble with a thin grey edge behind its children, its arrow in the middle of the bottom
 * edge; the padding keeps the children inside the bubble, clear of the arrow.
 */
package com.xujiaji.happybubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint edge = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path bubble = new Path();
    private final RectF body = new RectF();
    private final float radius;
    private final float arrow;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 8 * density;
        arrow = 8 * density;
        fill.setColor(Color.WHITE);
        edge.setColor(Color.parseColor("#DDDDDD"));
        edge.setStyle(Paint.Style.STROKE);
        edge.setStrokeWidth(density);
        setWillNotDraw(false);
        setPadding(getPaddingLeft() + (int) radius, getPaddingTop() + (int) radius,
                getPaddingRight() + (int) radius, getPaddingBottom() + (int) (radius + arrow));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float inset = edge.getStrokeWidth() / 2;
        body.set(inset, inset, w - inset, h - arrow - inset);
        float r = radius;
        float mid = w / 2f;
        // The outline clockwise from the top left, the arrow in the bottom edge.
        bubble.reset();
        bubble.moveTo(body.left + r, body.top);
        bubble.lineTo(body.right - r, body.top);
        bubble.arcTo(new RectF(body.right - 2 * r, body.top, body.right, body.top + 2 * r), -90, 90);
        bubble.lineTo(body.right, body.bottom - r);
        bubble.arcTo(new RectF(body.right - 2 * r, body.bottom - 2 * r, body.right, body.bottom), 0, 90);
        bubble.lineTo(mid + arrow, body.bottom);
        bubble.lineTo(mid, h - inset);
        bubble.lineTo(mid - arrow, body.bottom);
        bubble.lineTo(body.left + r, body.bottom);
        bubble.arcTo(new RectF(body.left, body.bottom - 2 * r, body.left + 2 * r, body.bottom), 90, 90);
        bubble.lineTo(body.left, body.top + r);
        bubble.arcTo(new RectF(body.left, body.top, body.left + 2 * r, body.top + 2 * r), 180, 90);
        bubble.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(bubble, fill);
        canvas.drawPath(bubble, edge);
    }
}
