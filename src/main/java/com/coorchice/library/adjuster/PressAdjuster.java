package com.coorchice.library.adjuster;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.coorchice.library.SuperTextView;

/**
 * While pressed, fills the view's rounded shape with a color and can swap the text color.
 */
public class PressAdjuster extends SuperTextView.Adjuster {

    private int color = Color.TRANSPARENT;
    // -99 marks a text color that is not set
    private int pressedTextColor = -99;
    private int originalTextColor = -99;
    private Paint paint;
    private Path path;
    private RectF rect;
    private boolean pressed = false;


    public PressAdjuster(int color) {
        this.color = color;
        setOpportunity(Opportunity.BEFORE_DRAWABLE);
        initPaint();
    }

    private void initPaint() {
        if (paint == null) {
            paint = new Paint();
        }
        paint.reset();
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    public SuperTextView.Adjuster setPressedTextColor(int pressedTextColor) {
        this.pressedTextColor = pressedTextColor;
        return this;
    }

    public SuperTextView.Adjuster setFillColor(int color) {
        this.color = color;
        return this;
    }

    @Override
    public void draw(SuperTextView textView, Canvas canvas) {
        // Nothing is drawn unless a press is in progress.
        if (pressed) {
            // 生成rect
            if (path == null) {
                path = new Path();
            } else {
                path.reset();
            }
            if (rect == null) {
                rect = new RectF();
            } else {
                rect.setEmpty();
            }
            // 修改背景
            float strokeWidth = textView.getStrokeWidth();
            // Inset by the stroke width so the fill stays inside the border; for example, width
            // 100 and stroke 2 give left 2 and right 98.
            rect.set(strokeWidth, strokeWidth, textView.getWidth() - strokeWidth, textView.getHeight() - strokeWidth);
            path.addRoundRect(rect, textView.getCorners(), Path.Direction.CW);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public boolean onTouchEvent(SuperTextView textView, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:// 按下的时候也消耗掉事件，否则CANCEL/UP事件不会到达
                if (originalTextColor == -99) { //原始值没有获取过则进行重新记录
                    // Captured only once, on the first press, and restored on every later release.
                    originalTextColor = textView.getCurrentTextColor();
                }
                if (pressedTextColor != -99 && textView.getCurrentTextColor() != pressedTextColor) { //避免反复refresh
                    textView.setTextColor(pressedTextColor);
                }
                pressed = true;
                // Triggers a redraw so draw sees the new pressed state.
                textView.postInvalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (originalTextColor != -99 && textView.getCurrentTextColor() != originalTextColor) { //避免反复refresh
                    textView.setTextColor(originalTextColor);
                }
                pressed = false;
                textView.postInvalidate();
                return true;


            // Every other action, moves included, is consumed as well.
            default:
                return true;
        }
    }

}
