package com.galvavia.magicindicator.buildins.circlenavigator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.galvavia.magicindicator.abs.IPagerNavigator;

/**
 * A row of dots, one per page: every dot is outlined, and a filled dot slides along with the
 * pager's scrolling. A tap on a dot reports its index to the click listener.
 */
public class CircleNavigator extends View implements IPagerNavigator {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private final float strokeWidth;
    private int circleCount;
    private int circleColor = Color.GRAY;
    /** The page position, fraction included, that the filled dot sits at. */
    private float position;
    private OnCircleClickListener circleClickListener;

    public CircleNavigator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3.5f * density;
        spacing = 8 * density;
        strokeWidth = density;
    }

    public void setCircleCount(int circleCount) {
        this.circleCount = circleCount;
        requestLayout();
        invalidate();
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        invalidate();
    }

    public void setCircleClickListener(OnCircleClickListener circleClickListener) {
        this.circleClickListener = circleClickListener;
    }

    @Override
    public void onAttachToMagicIndicator() {
        requestLayout();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position + positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        invalidate();
    }

    private float contentWidth() {
        // This covers each dot's diameter, the gaps between dots, and one stroke width on each
        // side so the outer outlines are not clipped. For example, 3 dots at density 1 give 3*7 +
        // 2*8 + 2 = 39 px.
        return circleCount <= 0 ? 0 : circleCount * 2 * radius + (circleCount - 1) * spacing + 2 * strokeWidth;
    }

    /** The x of the first dot's centre; the row is centred in the view. */
    private float firstCenterX() {
        // For example, a view 59 px wide with 39 px of content starts the row at 10, so the first
        // centre is at 10 + 1 + 3.5 = 14.5.
        return (getWidth() - contentWidth()) / 2 + strokeWidth + radius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(contentWidth()) + getPaddingLeft() + getPaddingRight();
        // The height is one dot plus its stroke above and below, rounded up so the outline fits.
        int height = (int) Math.ceil(2 * (radius + strokeWidth)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float x0 = firstCenterX();
        paint.setColor(circleColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        for (int i = 0; i < circleCount; i++) {
            canvas.drawCircle(x0 + i * (2 * radius + spacing), y, radius, paint);
        }
        if (circleCount > 0) {
            paint.setStyle(Paint.Style.FILL);
            // A fractional position draws the filled dot between outlines. For example, 1.5 sits
            // halfway between the second and third dots.
            canvas.drawCircle(x0 + position * (2 * radius + spacing), y, radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (circleClickListener == null || circleCount <= 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The tap goes to the nearest dot centre.
            int index = Math.round((event.getX() - firstCenterX()) / (2 * radius + spacing));
            // Taps beyond either end go to the first or last dot.
            index = Math.max(0, Math.min(circleCount - 1, index));
            performClick();
            circleClickListener.onClick(index);
        }
        // Every event from ACTION_DOWN on is consumed, or ACTION_UP would never arrive.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public interface OnCircleClickListener {
        void onClick(int index);
    }
}
