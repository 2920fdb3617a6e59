package com.galvavia.widget.cardview;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A card's background: a rounded rectangle in the card colour, with a soft shadow under it. Room
 * for the largest shadow (maxShadowSize) is kept on every side, plus leftInset on the left and
 * topInset on the top; the card is drawn inside that room and its shadow, shadowSize large, falls
 * around and below it. The shadow padding is what the card's content must keep clear of: that room,
 * the given padding and, when corners are padded, the part of the corners the content would cut.
 * All rounded rectangles are drawn by the painter set with setPainter, else by drawRoundRect.
 */
public class RoundRectDrawable extends Drawable {

    private static final int SHADOW_COLOR = 0x24000000;
    /** How far in from a corner's bounding box its arc is at 45 degrees, as a share of the radius. */
    private static final double CORNER_CUT = 1 - Math.cos(Math.toRadians(45));

    /**
     * The painter is static, so one painter serves every drawable and is read on each draw. Null
     * falls back to Canvas.drawRoundRect.
     */
    private static RoundRectPainter painter;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF cardBounds = new RectF();
    private final RectF shadowBounds = new RectF();
    private final int leftInset;
    private final int topInset;
    private final float padding;
    private ColorStateList color;
    private float radius;
    private float shadowSize;
    private float maxShadowSize;
    private boolean addPaddingForCorners = true;

    public RoundRectDrawable(Resources resources, ColorStateList color, float radius,
                             float shadowSize, float maxShadowSize, float padding) {
        this(resources, color, radius, shadowSize, maxShadowSize, 0, 0, padding);
    }

    public RoundRectDrawable(Resources resources, ColorStateList color, float radius,
                             float shadowSize, float maxShadowSize, int leftInset, int topInset,
                             float padding) {
        this.radius = radius;
        this.shadowSize = shadowSize;
        this.maxShadowSize = maxShadowSize;
        this.leftInset = leftInset;
        this.topInset = topInset;
        this.padding = padding;
        // setColor reads the ColorStateList at once, so color must not be null.
        shadowPaint.setColor(SHADOW_COLOR);
        setColor(color);
    }

    public static void setPainter(RoundRectPainter roundRectPainter) {
        painter = roundRectPainter;
    }

    public void setAddPaddingForCorners(boolean addPaddingForCorners) {
        this.addPaddingForCorners = addPaddingForCorners;
        invalidateSelf();
    }

    public void setColor(ColorStateList color) {
        this.color = color;
        paint.setColor(color.getColorForState(getState(), color.getDefaultColor()));
        invalidateSelf();
    }

    public ColorStateList getColor() {
        return color;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidateSelf();
    }

    public float getRadius() {
        return radius;
    }

    public void setShadowSize(float shadowSize) {
        this.shadowSize = shadowSize;
        invalidateSelf();
    }

    public float getShadowSize() {
        return shadowSize;
    }

    public void setMaxShadowSize(float maxShadowSize) {
        this.maxShadowSize = maxShadowSize;
        invalidateSelf();
    }

    public float getMaxShadowSize() {
        return maxShadowSize;
    }

    public void getShadowPadding(Rect into) {
        // With radius 10, max shadow 4 and padding 0, corners are about 2.93 and side about 6.93.
        // Padding rounds up to 7 on each side, plus leftInset on the left.
        float corners = addPaddingForCorners ? (float) (CORNER_CUT * radius) : 0f;
        float side = maxShadowSize + padding + corners;
        // The padding is rounded up so content never reaches into the fractional edge of the
        // shadow room.
        into.set((int) Math.ceil(side + leftInset), (int) Math.ceil(side + topInset),
                (int) Math.ceil(side), (int) Math.ceil(side));
    }

    /** Wide enough for both corners and the shadow room. */
    public float getMinWidth() {
        // For example, radius 10, max shadow 4 and left inset 2 give 30.
        return 2 * (radius + maxShadowSize) + leftInset;
    }

    public float getMinHeight() {
        return 2 * (radius + maxShadowSize) + topInset;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The card keeps maxShadowSize clear on every side whatever the current shadowSize, so its
        // size does not change with the shadow.
        cardBounds.set(bounds.left + maxShadowSize + leftInset, bounds.top + maxShadowSize + topInset,
                bounds.right - maxShadowSize, bounds.bottom - maxShadowSize);
        if (shadowSize > 0) {
            shadowBounds.set(cardBounds);
            // The shadow grows by half its size on each side and moves down by half, so a shadow
            // of 4 reaches 0 above, 2 at the sides and 4 below. The radius grows by the same half
            // so the curves stay parallel.
            shadowBounds.inset(-shadowSize / 2, -shadowSize / 2);
            shadowBounds.offset(0, shadowSize / 2);
            drawRoundRect(canvas, shadowBounds, radius + shadowSize / 2, shadowPaint);
        }
        drawRoundRect(canvas, cardBounds, radius, paint);
    }

    private static void drawRoundRect(Canvas canvas, RectF bounds, float cornerRadius, Paint paint) {
        if (painter != null) {
            painter.draw(canvas, bounds, cornerRadius, paint);
        } else {
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
        }
    }

    @Override
    public boolean isStateful() {
        // Stateful only when the colour has states, so state changes reach onStateChange.
        return color.isStateful() || super.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        int newColor = color.getColorForState(state, color.getDefaultColor());
        // False skips the redraw when the new state maps to the same colour.
        if (paint.getColor() == newColor) {
            return false;
        }
        paint.setColor(newColor);
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        // The shadow's own alpha is scaled, not replaced: 255 keeps it and 0 hides it.
        shadowPaint.setAlpha(alpha * Color.alpha(SHADOW_COLOR) / 255);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        shadowPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The corners and the shadow leave pixels uncovered, so the result is never opaque.
        return PixelFormat.TRANSLUCENT;
    }

    /** Draws a rounded rectangle; the card implementation sets one for all drawables. */
    public interface RoundRectPainter {
        void draw(Canvas canvas, RectF bounds, float cornerRadius, Paint paint);
    }
}
