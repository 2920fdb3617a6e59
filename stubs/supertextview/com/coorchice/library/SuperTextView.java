/*
 * Stand-in for SuperTextView (com.coorchice.library), which no Maven repository serves: the
 * members the app calls. A TextView that draws its own rounded background: a solid fill, a
 * stroke, and, while its state is shown, a drawable (a resource, or an image loaded from a URL
 * through the installed ImageEngine) clipped to the rounded shape, under the text. Corner radius,
 * fill and stroke come from the layout (stv_corner, stv_solid, stv_stroke_width,
 * stv_stroke_color); fill and stroke colour can be changed from code.
 */
package com.coorchice.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.Arrays;

public class SuperTextView extends TextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private float corner;
    private int solid;
    private float strokeWidth;
    private int strokeColor;
    private Drawable drawable;
    private boolean showState;
    private String url;

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SuperTextView);
        corner = a.getDimension(R.styleable.SuperTextView_stv_corner, 0);
        solid = a.getColor(R.styleable.SuperTextView_stv_solid, Color.TRANSPARENT);
        strokeWidth = a.getDimension(R.styleable.SuperTextView_stv_stroke_width, 0);
        strokeColor = a.getColor(R.styleable.SuperTextView_stv_stroke_color, Color.TRANSPARENT);
        a.recycle();
    }

    /**
     * Returns nothing in this stub, unlike the library's setters, which return the view so calls
     * can be chained.
     */
    public void setSolid(int color) {
        solid = color;
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        invalidate();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    /** The radii of the four corners, x and y of each, as Path.addRoundRect takes them. */
    public float[] getCorners() {
        float[] corners = new float[8];
        Arrays.fill(corners, corner);
        return corners;
    }

    /** Whether the drawable is drawn. */
    public void setShowState(boolean showState) {
        this.showState = showState;
        invalidate();
    }

    public void setDrawable(int resId) {
        url = null;
        drawable = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    /**
     * Loads the image through the installed ImageEngine; once loaded it becomes the drawable and
     * is shown. An image that arrives after another URL or drawable was set is dropped.
     */
    public void setUrlImage(final String url) {
        this.url = url;
        ImageEngine.load(url, new ViewUtils.ImageCallback() {
            @Override
            public void onLoaded(Drawable loaded) {
                if (!TextUtils.equals(url, SuperTextView.this.url)) return;
                drawable = loaded;
                showState = true;
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = strokeWidth / 2;
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        path.reset();
        path.addRoundRect(rect, getCorners(), Path.Direction.CW);
        if (solid != Color.TRANSPARENT) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(solid);
            canvas.drawPath(path, paint);
        }
        if (showState && drawable != null) {
            canvas.save();
            canvas.clipPath(path);
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);
            canvas.restore();
        }
        if (strokeWidth > 0 && strokeColor != Color.TRANSPARENT) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            canvas.drawPath(path, paint);
        }
        super.onDraw(canvas);
    }

    /**
     * Draws over the view at its opportunity and may take its touches. The app adds none to a
     * view (there is no addAdjuster here); its PressAdjuster extends this.
     */
    public abstract static class Adjuster {

        /** When an adjuster draws. */
        public enum Opportunity {
            /**
             * This is the only opportunity in this stub; the library also has BEFORE_TEXT and
             * AT_LAST.
             */
            BEFORE_DRAWABLE
        }

        private Opportunity opportunity = Opportunity.BEFORE_DRAWABLE;

        public void setOpportunity(Opportunity opportunity) {
            this.opportunity = opportunity;
        }

        public abstract void draw(SuperTextView view, Canvas canvas);

        public boolean onTouchEvent(SuperTextView view, MotionEvent event) {
            return false;
        }
    }
}
