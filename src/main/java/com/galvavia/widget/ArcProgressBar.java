package com.galvavia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A half-circle gauge: a grey track over the upper half of a circle as wide as the view, the part
 * progress / maxProgress of it in blue from the left, and inside it the percentage with the title
 * under it. It is meant to be half as tall as it is wide.
 */
public class ArcProgressBar extends View {

    private static final int TRACK_COLOR = 0xFFE0E0E0;
    private static final int PROGRESS_COLOR = 0xFF1976D2;
    private static final int TEXT_COLOR = 0xFF333333;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final float density;
    private int progress;
    private int maxProgress = 100;
    private String progressTitle = "";

    public ArcProgressBar(Context context) {
        this(context, null);
    }

    public ArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        // A 10dp stroke.
        arcPaint.setStrokeWidth(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(TEXT_COLOR);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProgressTitle(String progressTitle) {
        this.progressTitle = progressTitle == null ? "" : progressTitle;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Defaults to 200dp wide when the parent allows it, with the height at half the width.
        int width = resolveSize((int) (200 * density), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width / 2, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = arcPaint.getStrokeWidth();
        // The diameter is limited by the width and by twice the height so the half circle fits,
        // less one stroke so the round edges are not clipped. For example, a 400×200 view with a
        // 20 px stroke gives 380.
        float diameter = Math.min(getWidth(), 2 * getHeight()) - stroke;
        float left = (getWidth() - diameter) / 2;
        // The top is inset by half a stroke, so the arc's outer edge touches the top of the view.
        arcBounds.set(left, stroke / 2, left + diameter, stroke / 2 + diameter);
        arcPaint.setColor(TRACK_COLOR);
        // Starts at 180° (the left) and sweeps 180° clockwise over the top to the right.
        canvas.drawArc(arcBounds, 180, 180, false, arcPaint);
        // Clamped to 0..1, and a maxProgress of 0 or less gives 0. For example, 30 of 120 gives
        // 0.25, a 45° sweep.
        float fraction = maxProgress <= 0 ? 0 : Math.max(0, Math.min(1, (float) progress / maxProgress));
        // Nothing is drawn at zero, where the round cap would still show a dot.
        if (fraction > 0) {
            arcPaint.setColor(PROGRESS_COLOR);
            canvas.drawArc(arcBounds, 180, 180 * fraction, false, arcPaint);
        }
        float centerX = getWidth() / 2f;
        // The circle's centre line, which is the base of the half circle.
        float bottom = stroke / 2 + diameter / 2;
        textPaint.setTextSize(diameter / 7);
        // The percentage is placed a sixth of the diameter above the base, with the title just
        // below it.
        canvas.drawText(Math.round(fraction * 100) + "%", centerX, bottom - diameter / 6, textPaint);
        textPaint.setTextSize(diameter / 14);
        canvas.drawText(progressTitle, centerX, bottom - diameter / 40, textPaint);
    }
}
