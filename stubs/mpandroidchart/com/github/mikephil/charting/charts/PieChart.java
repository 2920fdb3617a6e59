/*
 * Stand-in for the PieChart of MPAndroidChart 3.0.x (com.github.mikephil.charting), which no
 * Maven repository serves: the members the app calls. It draws each entry as a slice whose angle
 * is its share of the total, clockwise from the rotation angle, in the data set's colours, with
 * the formatted value (and, if asked, the label) on it; a hole with a translucent ring around it
 * and the centre text; the legend. With no data it shows the no-data text. A drag turns the pie
 * (it slows down by the friction coefficient after release); a tap highlights the slice under it,
 * moved out by the selection shift. animateY grows the slices to their angles. Sizes are in dp.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class PieChart extends View {
    /**
     * This stub never draws the description, even when enabled; the library does.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float density;
    private final int touchSlop;

    private PieData data;
    private Highlight highlighted;
    /**
     * Empty by default here; the library shows its own no-data message.
     */
    private String noDataText = "";
    private boolean usePercentValues;
    private final float[] extraOffsets = new float[4];
    private float dragDecelerationFrictionCoef = 0.9f;
    private boolean drawHoleEnabled = true;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float transparentCircleRadius = 55f;
    private CharSequence centerText = "";
    private boolean drawCenterText = true;
    private Typeface centerTextTypeface = Typeface.DEFAULT;
    private boolean drawEntryLabels = true;
    private int entryLabelColor = Color.WHITE;
    private Typeface entryLabelTypeface = Typeface.DEFAULT;
    private float entryLabelTextSize = 13f;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean highlightPerTapEnabled = true;
    /** How far the slices have grown, 0 to 1 (animateY). */
    private float phase = 1f;

    private float downX;
    private float downY;
    private boolean dragging;
    private float touchStartAngle;
    private float lastTouchAngle;
    private long lastTouchTime;
    /** Degrees a second the pie turns on after a drag. */
    private float spinVelocity;
    private long lastSpinTime;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public PieData getData() {
        return data;
    }

    public void setData(PieData data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    /** Highlights the first given value; null or none clears the highlight. */
    public void highlightValues(Highlight[] highs) {
        // The library keeps and draws every given highlight, not only the first.
        highlighted = highs == null || highs.length == 0 ? null : highs[0];
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    /** Writes each value as its percentage of the total instead of itself. */
    public void setUsePercentValues(boolean usePercentValues) {
        this.usePercentValues = usePercentValues;
        invalidate();
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
        invalidate();
    }

    public float getDragDecelerationFrictionCoef() {
        return dragDecelerationFrictionCoef;
    }

    /** How much of its speed the pie keeps from one frame to the next after a drag, 0 to 0.999. */
    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = Math.max(0f, Math.min(coef, 0.999f));
    }

    public boolean isDrawHoleEnabled() {
        return drawHoleEnabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHoleEnabled = enabled;
        invalidate();
    }

    public void setHoleColor(int color) {
        holeColor = color;
        invalidate();
    }

    public float getHoleRadius() {
        return holeRadius;
    }

    /** In percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
        invalidate();
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
        invalidate();
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
        invalidate();
    }

    public float getTransparentCircleRadius() {
        return transparentCircleRadius;
    }

    /** In percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
        invalidate();
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
        invalidate();
    }

    public void setDrawCenterText(boolean draw) {
        drawCenterText = draw;
        invalidate();
    }

    public void setCenterTextTypeface(Typeface typeface) {
        centerTextTypeface = typeface;
        invalidate();
    }

    public void setDrawEntryLabels(boolean draw) {
        drawEntryLabels = draw;
        invalidate();
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
        invalidate();
    }

    public void setEntryLabelTypeface(Typeface typeface) {
        entryLabelTypeface = typeface;
        invalidate();
    }

    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
        invalidate();
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    /** Where the first slice starts, in degrees clockwise from three o'clock. */
    public void setRotationAngle(float angle) {
        rotationAngle = normalize(angle);
        invalidate();
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return highlightPerTapEnabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    /** Grows the slices from nothing to their angles over the duration, along the easing curve. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private float dp(float value) {
        return value * density;
    }

    private static float normalize(float angle) {
        float a = angle % 360f;
        return a < 0 ? a + 360f : a;
    }

    private float centerX() {
        float left = getPaddingLeft() + dp(extraOffsets[0]);
        float right = getWidth() - getPaddingRight() - dp(extraOffsets[2]);
        return (left + right) / 2f;
    }

    private float centerY() {
        float top = getPaddingTop() + dp(extraOffsets[1]);
        float bottom = getHeight() - getPaddingBottom() - dp(extraOffsets[3]);
        return (top + bottom) / 2f;
    }

    private float radius() {
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - dp(extraOffsets[0] + extraOffsets[2]);
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - dp(extraOffsets[1] + extraOffsets[3]);
        return Math.max(0f, Math.min(width, height) / 2f - dp(data.getDataSet().getSelectionShift()));
    }

    private static float total(List<PieEntry> entries) {
        float total = 0f;
        for (PieEntry entry : entries) {
            total += Math.max(0f, entry.getValue());
        }
        return total;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            textPaint.setColor(Color.GRAY);
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setTextSize(dp(12));
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float total = total(entries);
        float cx = centerX();
        float cy = centerY();
        float radius = radius();
        float holeR = drawHoleEnabled ? radius * holeRadius / 100f : 0f;

        // the slices
        float start = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float value = Math.max(0f, entries.get(i).getValue());
            if (total <= 0f || value <= 0f) {
                continue;
            }
            float sweep = value / total * 360f * phase;
            float space = radius > 0 ? (float) Math.toDegrees(dp(set.getSliceSpace()) / radius) : 0f;
            float x = cx;
            float y = cy;
            if (highlighted != null && (int) highlighted.getX() == i) {
                double mid = Math.toRadians(start + sweep / 2f);
                float shift = dp(set.getSelectionShift());
                x += (float) Math.cos(mid) * shift;
                y += (float) Math.sin(mid) * shift;
            }
            oval.set(x - radius, y - radius, x + radius, y + radius);
            slicePaint.setColor(set.getColor(i));
            if (sweep > space) {
                canvas.drawArc(oval, start + space / 2f, sweep - space, true, slicePaint);
            }
            start += sweep;
        }

        // the hole, ringed by a translucent circle
        if (drawHoleEnabled) {
            holePaint.setColor(transparentCircleColor);
            holePaint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, holePaint);
            holePaint.setColor(holeColor);
            canvas.drawCircle(cx, cy, holeR, holePaint);
        }
        if (drawHoleEnabled && drawCenterText && !TextUtils.isEmpty(centerText)) {
            textPaint.setColor(Color.BLACK);
            textPaint.setTypeface(centerTextTypeface);
            textPaint.setTextSize(dp(12));
            canvas.drawText(centerText.toString(), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
        }

        // the values (and labels) in the middle of each slice's ring
        float textRadius = drawHoleEnabled ? (radius + holeR) / 2f : radius * 0.6f;
        start = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry entry = entries.get(i);
            float value = Math.max(0f, entry.getValue());
            if (total <= 0f || value <= 0f) {
                continue;
            }
            float sweep = value / total * 360f * phase;
            double mid = Math.toRadians(start + sweep / 2f);
            float x = cx + (float) Math.cos(mid) * textRadius;
            float y = cy + (float) Math.sin(mid) * textRadius;
            // This stub appends " %" itself; the library passes the bare percentage to the
            // formatter.
            String text = usePercentValues
                    ? data.getValueFormatter().getFormattedValue(value / total * 100f) + " %"
                    : data.getValueFormatter().getFormattedValue(value);
            textPaint.setColor(data.getValueTextColor());
            textPaint.setTypeface(data.getValueTypeface());
            textPaint.setTextSize(dp(data.getValueTextSize()));
            float valueHeight = textPaint.descent() - textPaint.ascent();
            boolean label = drawEntryLabels && entry.getLabel() != null;
            canvas.drawText(text, x, y + (label ? valueHeight : valueHeight / 2f) - textPaint.descent(), textPaint);
            if (label) {
                textPaint.setColor(entryLabelColor);
                textPaint.setTypeface(entryLabelTypeface);
                textPaint.setTextSize(dp(entryLabelTextSize));
                canvas.drawText(entry.getLabel(), x, y - textPaint.descent(), textPaint);
            }
            start += sweep;
        }

        if (legend.isEnabled()) {
            drawLegend(canvas, set, entries);
        }
    }

    /** A vertical list in the middle of the chart: for each slice a disc of its colour and its label. */
    private void drawLegend(Canvas canvas, PieDataSet set, List<PieEntry> entries) {
        textPaint.setColor(Color.BLACK);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(dp(legend.getTextSize()));
        float form = dp(legend.getFormSize());
        float gap = dp(legend.getFormToTextSpace());
        float lineHeight = Math.max(form, textPaint.descent() - textPaint.ascent());
        float space = dp(legend.getYEntrySpace());
        float textWidth = 0f;
        for (PieEntry entry : entries) {
            if (entry.getLabel() != null) {
                textWidth = Math.max(textWidth, textPaint.measureText(entry.getLabel()));
            }
        }
        float width = form + gap + textWidth;
        float height = entries.size() * lineHeight + Math.max(0, entries.size() - 1) * space;
        float left = getWidth() / 2f - width / 2f;
        float top = getHeight() / 2f - height / 2f + dp(legend.getYOffset());
        textPaint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < entries.size(); i++) {
            float lineMiddle = top + i * (lineHeight + space) + lineHeight / 2f;
            slicePaint.setColor(set.getColor(i));
            canvas.drawCircle(left + form / 2f, lineMiddle, form / 2f, slicePaint);
            if (entries.get(i).getLabel() != null) {
                canvas.drawText(entries.get(i).getLabel(), left + form + gap,
                        lineMiddle - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
            }
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The angle of a point around the pie's centre, clockwise from three o'clock. */
    private float angleAt(float x, float y) {
        return normalize((float) Math.toDegrees(Math.atan2(y - centerY(), x - centerX())));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                spinVelocity = 0f;
                downX = x;
                downY = y;
                dragging = false;
                touchStartAngle = angleAt(x, y) - rotationAngle;
                lastTouchAngle = angleAt(x, y);
                lastTouchTime = event.getEventTime();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && rotationEnabled && Math.hypot(x - downX, y - downY) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    float angle = angleAt(x, y);
                    long dt = event.getEventTime() - lastTouchTime;
                    if (dt > 0) {
                        float delta = angle - lastTouchAngle;
                        if (delta > 180f) {
                            delta -= 360f;
                        } else if (delta < -180f) {
                            delta += 360f;
                        }
                        spinVelocity = delta * 1000f / dt;
                    }
                    lastTouchAngle = angle;
                    lastTouchTime = event.getEventTime();
                    setRotationAngle(angle - touchStartAngle);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (Math.abs(spinVelocity) > 1f && dragDecelerationFrictionCoef > 0f) {
                        lastSpinTime = event.getEventTime();
                        postOnAnimation(spin);
                    }
                } else {
                    if (highlightPerTapEnabled) {
                        highlightAt(x, y);
                    }
                    performClick();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Turns the pie on after a drag, a little slower each frame. */
    private final Runnable spin = new Runnable() {
        @Override
        public void run() {
            if (spinVelocity == 0f) {
                return;
            }
            long now = android.os.SystemClock.uptimeMillis();
            float dt = Math.max(0, now - lastSpinTime) / 1000f;
            lastSpinTime = now;
            spinVelocity *= dragDecelerationFrictionCoef;
            setRotationAngle(rotationAngle + spinVelocity * dt);
            if (Math.abs(spinVelocity) >= 1f) {
                postOnAnimation(this);
            } else {
                spinVelocity = 0f;
            }
        }
    };

    /** Highlights the slice under the point; a tap off the slices, or on the highlighted one, clears it. */
    private void highlightAt(float x, float y) {
        List<PieEntry> entries = data.getDataSet().getEntries();
        float total = total(entries);
        float distance = (float) Math.hypot(x - centerX(), y - centerY());
        float radius = radius();
        float holeR = drawHoleEnabled ? radius * holeRadius / 100f : 0f;
        Highlight hit = null;
        if (total > 0f && distance <= radius && distance >= holeR) {
            float angle = normalize(angleAt(x, y) - rotationAngle);
            float end = 0f;
            for (int i = 0; i < entries.size(); i++) {
                end += Math.max(0f, entries.get(i).getValue()) / total * 360f;
                if (angle < end) {
                    hit = new Highlight(i);
                    break;
                }
            }
        }
        if (hit != null && highlighted != null && (int) highlighted.getX() == (int) hit.getX()) {
            hit = null;
        }
        highlighted = hit;
        invalidate();
    }
}
