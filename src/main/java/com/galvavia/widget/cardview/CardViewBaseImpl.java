/*
 * Implements the card view operations by keeping a RoundRectDrawable as the card's background and
 * reading or writing its properties. initStatic installs a shared painter that fills a rounded
 * rectangle from four quarter-circle wedges, top and bottom strips and a centre band. initialize
 * and initializeWithInsets create the drawable, attach it to the delegate and then call
 * updatePadding, which copies the drawable's shadow padding and minimum size onto the view. Every
 * other method casts the delegate's current background, so one of the initialize methods must run
 * first. Changes to radius, max elevation or corner overlap recompute padding, while setElevation
 * and setBackgroundColor do not.
 */
package com.galvavia.widget.cardview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class CardViewBaseImpl implements CardViewImpl {

    /**
     * Square centred on the origin, reused by the painter across draws to hold each corner wedge.
     */
    private final RectF arcRect = new RectF();

    @Override
    public void initStatic() {
        // 设置画笔以画圆角矩形卡片
        RoundRectDrawable.setPainter(new RoundRectDrawable.RoundRectPainter() {
            @Override
            public void draw(Canvas canvas, RectF bounds, float cornerRadius, Paint paint) {
                // Example: bounds 100 by 60 and radius 10 give twoRadius 20, innerWidth 79 and
                // innerHeight 39.
                final float twoRadius = cornerRadius * 2;
                final float innerWidth = bounds.width() - twoRadius - 1;
                final float innerHeight = bounds.height() - twoRadius - 1;
                // Below a radius of 1 no wedges or strips are drawn; only the centre band is
                // filled.
                if (cornerRadius >= 1f) {
                    //插入0.5f
                    float roundedCornerRadius = cornerRadius + .5f;
                    arcRect.set(-roundedCornerRadius, -roundedCornerRadius,
                            roundedCornerRadius, roundedCornerRadius);
                    // The origin moves to the centre of the top-left corner; each step then
                    // translates along an edge and rotates 90 degrees, so the same 180-to-270
                    // degree wedge lands on the top-right, bottom-right and bottom-left corners in
                    // turn.
                    int saved = canvas.save();
                    canvas.translate(bounds.left + roundedCornerRadius, bounds.top
                            + roundedCornerRadius);
                    canvas.drawArc(arcRect, 180, 90, true, paint);
                    canvas.translate(innerWidth, 0);
                    canvas.rotate(90);
                    canvas.drawArc(arcRect, 180, 90, true, paint);
                    canvas.translate(innerHeight, 0);
                    canvas.rotate(90);
                    canvas.drawArc(arcRect, 180, 90, true, paint);
                    canvas.translate(innerWidth, 0);
                    canvas.rotate(90);
                    canvas.drawArc(arcRect, 180, 90, true, paint);
                    // Restores the unrotated canvas so the rectangles below use plain bounds
                    // coordinates.
                    canvas.restoreToCount(saved);
                    //绘制顶部和底部的矩形块
                    canvas.drawRect(bounds.left + roundedCornerRadius - 1f, bounds.top,
                            bounds.right - roundedCornerRadius + 1f,
                            bounds.top + roundedCornerRadius, paint);
                    // The top and bottom strips reach 1 px past each wedge centre so they overlap
                    // the corners; the centre band then fills the height between cornerRadius from
                    // the top and from the bottom.
                    canvas.drawRect(bounds.left + roundedCornerRadius - 1f,
                            bounds.bottom - roundedCornerRadius,
                            bounds.right - roundedCornerRadius + 1f, bounds.bottom, paint);
                }
                // 绘制中心
                canvas.drawRect(bounds.left, bounds.top + cornerRadius, bounds.right,
                        bounds.bottom - cornerRadius, paint);
            }
        });
    }

    @Override
    public void initialize(CardViewDelegate cardView, Context context,
                           ColorStateList backgroundColor, float radius,
                           float elevation, float maxElevation, float padding) {
        final RoundRectDrawable background = createRoundRectDrawable(context, backgroundColor,
                radius, elevation, maxElevation, padding);
        // The corner-overlap setting must be on the drawable before updatePadding reads its shadow
        // padding.
        background.setAddPaddingForCorners(cardView.getPreventCornerOverlap());
        cardView.setCardBackground(background);
        // Runs after setCardBackground because updatePadding reads the background back from the
        // delegate.
        updatePadding(cardView);
    }

    private RoundRectDrawable createRoundRectDrawable(Context context, ColorStateList backgroundColor, float radius, float elevation, float maxElevation, float padding) {
        return new RoundRectDrawable(context.getResources(), backgroundColor,
                radius, elevation, maxElevation, padding);
    }

    public void updatePadding(CardViewDelegate cardView) {
        Rect shadowPadding = new Rect();
        getRoundRectDrawable(cardView).getShadowPadding(shadowPadding);
        // Rounded up, so a minimum of 20.3 becomes 21 px.
        cardView.setMinWidthHeight((int) Math.ceil(getMinWidth(cardView)),
                (int) Math.ceil(getMinHeight(cardView)));
        // The view's padding equals the drawable's shadow padding.
        cardView.setPadding(shadowPadding.left, shadowPadding.top, shadowPadding.right,
                shadowPadding.bottom);
    }

    @Override
    public void onPreventCornerOverlapChanged(CardViewDelegate cardView) {
        getRoundRectDrawable(cardView)
                .setAddPaddingForCorners(cardView.getPreventCornerOverlap());
        updatePadding(cardView);
    }

    @Override
    public void setBackgroundColor(CardViewDelegate cardView, ColorStateList color) {
        getRoundRectDrawable(cardView).setColor(color);
    }

    @Override
    public ColorStateList getBackgroundColor(CardViewDelegate cardView) {
        return getRoundRectDrawable(cardView).getColor();
    }

    @Override
    public void initializeWithInsets(CardViewDelegate cardView, Context context,
                                     ColorStateList backgroundColor, float radius,
                                     float elevation, float maxElevation, int leftInset, int topInset,
                                     float padding) {
        // Same flow as initialize, with the left and top insets passed on to the drawable.
        final RoundRectDrawable background = createRoundRectDrawableWithInsets(context,
                backgroundColor, radius, elevation, maxElevation, leftInset, topInset, padding);
        background.setAddPaddingForCorners(cardView.getPreventCornerOverlap());
        cardView.setCardBackground(background);
        updatePadding(cardView);
    }

    private RoundRectDrawable createRoundRectDrawableWithInsets(Context context, ColorStateList backgroundColor, float radius, float elevation, float maxElevation, int leftInset, int topInset, float padding) {
        return new RoundRectDrawable(context.getResources(), backgroundColor,
                radius, elevation, maxElevation, leftInset, topInset, padding);
    }

    @Override
    public void setRadius(CardViewDelegate cardView, float radius) {
        getRoundRectDrawable(cardView).setRadius(radius);
        updatePadding(cardView);
    }

    @Override
    public float getRadius(CardViewDelegate cardView) {
        return getRoundRectDrawable(cardView).getRadius();
    }

    @Override
    public void setMaxElevation(CardViewDelegate cardView, float maxElevation) {
        getRoundRectDrawable(cardView).setMaxShadowSize(maxElevation);
        updatePadding(cardView);
    }

    @Override
    public float getElevation(CardViewDelegate cardView) {
        return getRoundRectDrawable(cardView).getShadowSize();
    }

    @Override
    public void setElevation(CardViewDelegate cardView, float elevation) {
        // Padding is not recomputed here, unlike setMaxElevation.
        getRoundRectDrawable(cardView).setShadowSize(elevation);
    }

    @Override
    public float getMaxElevation(CardViewDelegate cardView) {
        return getRoundRectDrawable(cardView).getMaxShadowSize();
    }

    @Override
    public float getMinWidth(CardViewDelegate cardView) {
        return getRoundRectDrawable(cardView).getMinWidth();
    }

    @Override
    public float getMinHeight(CardViewDelegate cardView) {
        return getRoundRectDrawable(cardView).getMinHeight();
    }

    private RoundRectDrawable getRoundRectDrawable(CardViewDelegate cardView) {
        // Throws ClassCastException if the background was replaced by any other kind of drawable.
        return ((RoundRectDrawable) cardView.getCardBackground());
    }

    /**
     * Nothing is held per view, so there is nothing to release.
     */
    @Override
    public void onRecycle(CardViewDelegate cardView) {
        //ignore
    }
}
