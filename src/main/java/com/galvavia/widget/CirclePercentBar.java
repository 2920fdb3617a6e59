package com.galvavia.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * A ring showing a share in percent: a grey ring, the share of it in blue clockwise from the top,
 * and the percentage in the middle.
 */
public class CirclePercentBar extends View {

    private static final int RING_COLOR = 0xFFE0E0E0;
    private static final int PERCENT_COLOR = 0xFF1976D2;
    private static final int TEXT_COLOR = 0xFF333333;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    /** The share shown, 0 to 100. */
    private float percent;
    private ValueAnimator animator;

    public CirclePercentBar(Context context) {
        this(context, null);
    }

    public CirclePercentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(TEXT_COLOR);
    }

    /**
     * Moves the ring from the share it shows to value out of max (none when max is 0), over a
     * second, with the interpolator.
     */
    public void animateProgress(int value, int max, Interpolator interpolator) {
        // The share is clamped to 0..100, so 3 of 8 gives 37.5. A max of zero or less gives 0.
        float target = max <= 0 ? 0 : Math.max(0, Math.min(100, 100f * value / max));
        if (animator != null) {
            // Only one animator may write percent. The new one starts from wherever the cancelled
            // one stopped.
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(percent, target);
        animator.setDuration(1000);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                percent = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = ringPaint.getStrokeWidth();
        // The stroke is centred on the oval's edge, so shrinking by one stroke width keeps half a
        // stroke clear on each side. For example, 100 wide with a 12 px stroke gives size 88 at
        // left 6.
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        ringBounds.set(left, top, left + size, top + size);
        ringPaint.setColor(RING_COLOR);
        canvas.drawArc(ringBounds, 0, 360, false, ringPaint);
        ringPaint.setColor(PERCENT_COLOR);
        // Starting at -90 degrees is 12 o'clock, so 25% sweeps 90 degrees clockwise.
        canvas.drawArc(ringBounds, -90, 360 * percent / 100, false, ringPaint);
        textPaint.setTextSize(size / 4);
        // Ascent is negative, so this puts the text's vertical middle on the view's middle.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(Math.round(percent) + "%", getWidth() / 2f, baseline, textPaint);
    }
}
