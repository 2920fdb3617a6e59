/*
 * Draws a horizontal progress bar made of three parts on one vertical centre line: a filled
 * reached bar, an optionally gradient-filled and shadowed label, and an unreached bar that fills
 * the rest of the width. Styled attributes are read once in the constructor into fields, and
 * onMeasure and onDraw then use those fields. One shared Paint is reconfigured step by step during
 * each draw, so the order of its setters matters. animateProgress drives setProgress from 0 up to
 * a target over time.
 */
package com.galvavia.widget;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ProgressBar;

import com.galvavia.autotel.R;

public class NumberProgressBar extends ProgressBar {
    /**
     * Set to true when either gradient colour attribute is present. If only one of them is given,
     * the other keeps its int default 0, which is fully transparent.
     */
    private boolean useGradient = false;
    // 进度条已完成部分颜色
    protected int reachedBarColor;
    // 进度条未完成部分颜色
    protected int unreachedBarColor;
    // 进度条已完成部分从该颜色渐变到终点颜色
    protected int gradientStartColor;
    // 进度条已完成部分渐变结束颜色
    protected int gradientEndColor;
    // 进度条已完成部分高度
    private float reachedBarHeight;
    // 进度条未完成部分高度
    private int unreachedBarHeight;
    // 文本字体的颜色
    protected int textColor;
    // 文本字体的尺寸
    protected float textSize;
    // 文本距离进度条的padding值
    protected float textMargin;
    // 分别是阴影的半径，X轴偏移量和Y轴偏移量
    private float shadowRadius = 0;
    private float shadowDx = 0;
    private float shadowDy = 0;
    // 阴影颜色
    private float shadowColor;
    private String labelText;
    // 定义画笔，避免重复创建
    protected Paint paint = new Paint();

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initAttributes must run before the paint is configured, because textSize and textColor are
     * only filled in there. The software layer is used so that the shadow layer set on the paint
     * is drawn on the rounded bar rect.
     */
    public NumberProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setAntiAlias(true);//抗锯齿
        setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
    }

    /**
     * The new label is only picked up the next time the view is drawn.
     */
    public void setLabelText(String labelText) {
        this.labelText = labelText;
    }

    protected void initAttributes(AttributeSet attrs) {
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.NumberProgressBar);
        reachedBarColor = attributes.getColor(0, 0xFFFC00D1);
        unreachedBarColor = attributes.getColor(11, 0xFFD3D6DA);
        if (attributes.hasValue(7)) {
            gradientStartColor = attributes.getColor(7, Color.TRANSPARENT);
            useGradient = true;
        }
        if (attributes.hasValue(1)) {
            gradientEndColor = attributes.getColor(1, Color.TRANSPARENT);
            useGradient = true;
        }
        shadowRadius = attributes.getDimension(4, 0);
        shadowDx = attributes.getDimension(5, 0);
        shadowDy = attributes.getDimension(6, 0);
        shadowColor = attributes.getColor(3, reachedBarColor);
        reachedBarHeight = attributes.getDimension(2, dp2px(getContext(), 10));
        // The value is truncated to whole pixels, while the reached height keeps its fraction.
        unreachedBarHeight = (int) attributes.getDimension(12, dp2px(getContext(), 10));
        textColor = attributes.getColor(8, 0xFFD3D6DA);
        textSize = attributes.getDimension(10, sp2px(getContext(), 10));
        textMargin = attributes.getDimension(9, 10);
        attributes.recycle();
    }

    /**
     * Animates from 0 to max with an ease-in-out curve, calling setProgress on each frame. The
     * value goes through setProgress, so it is limited by the bar's own max.
     */
    public synchronized void animateProgress(int max, int duration) {
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new IntEvaluator(), 0, max);
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int op = (int) animation.getAnimatedValue();
                setProgress(op);
            }
        });
        valueAnimator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 将画布移动到垂直居中位置
        canvas.save();
        // After this, y = 0 is the vertical middle of the view, so the bars are drawn symmetric
        // around it.
        canvas.translate(0, getHeight() / 2);

        float radio = getProgress() * 1.0f / getMax();
        // 预先计算文本的长度，用于给路径预留空间
        String text;
        // A null or whitespace-only label falls back to the raw progress number plus "%", not
        // scaled by max.
        if (labelText == null || TextUtils.isEmpty(labelText.trim())) {
            text = getProgress() + "%";
        } else {
            text = labelText;
        }

        float textWidth = paint.measureText(text);

        // The space for the text and its margin is taken out of the track before scaling. For
        // example, with width 300, no padding, text width 40, margin 10 and progress 50 of 100,
        // progressX = 0.5 × 250 = 125.
        float progressX = radio * (getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - textMargin);
        paint.setColor(reachedBarColor);
        if (useGradient) {
            paint.setShader(createGradient(progressX));
        }
        paint.setStrokeWidth(reachedBarHeight);
        paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, reachedBarColor);
        canvas.drawRoundRect(getReachedBarRect(progressX), reachedBarHeight / 2, reachedBarHeight / 2, paint);
        // The shader and shadow are cleared before the text is drawn, so that the label is not
        // tinted or shadowed.
        paint.setShader(null);
        paint.clearShadowLayer();
        paint.setColor(textColor);
        paint.setTextSize(textSize);

        // Ascent is negative, so this gives a baseline that centres the glyphs on y = 0. For
        // example, ascent -20 and descent 6 give a baseline of 7, and the text spans -13 to 13.
        int height = (int) - ((paint.descent() + paint.ascent()) / 2);
        // Half the margin sits on each side of the label. In the example above, the text starts at
        // x = 130.
        canvas.drawText(text, getPaddingLeft() + progressX + textMargin / 2, height, paint);
        // draw unreached bar
        float start = progressX + textMargin + textWidth + getPaddingLeft();
        float end = getWidth() - getPaddingRight();
        if (start < end && unreachedBarColor != 0) {
            paint.setColor(unreachedBarColor);
            paint.setStrokeWidth(unreachedBarHeight);
            canvas.drawRoundRect(getUnreachedBarRect(progressX, textWidth, progressX), unreachedBarHeight / 2, unreachedBarHeight / 2, paint);
        }
        canvas.restore();
    }

    private Shader createGradient(float progressX) {
        // The gradient spans only the reached length, so it stretches as progress grows. CLAMP
        // keeps the end colours beyond that span.
        Shader gradient = new LinearGradient(getPaddingLeft(), 0, getPaddingLeft() + progressX, 0, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP);
        return gradient;
    }

    private RectF getReachedBarRect(float progressX) {
        return new RectF(getPaddingLeft(), -reachedBarHeight / 2, progressX + getPaddingLeft(), reachedBarHeight / 2);
    }

    private RectF getUnreachedBarRect(float progressX, float textWidth, float progressY) {
        return new RectF(progressX + textMargin + textWidth + getPaddingLeft(), -unreachedBarHeight / 2f, getWidth() - getPaddingRight(), unreachedBarHeight / 2f);
    }

    /**
     * The result is truncated to int, unlike sp2px, which returns the unrounded float.
     */
    public static int dp2px(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }


    public static float sp2px(Context context, float spValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources().getDisplayMetrics());
    }

    protected int measureWidth(int widthMeasureSpec) {
        int result;
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            // Without an exact size, the default width is 200dp, capped by the parent's limit
            // under AT_MOST.
            result = dp2px(getContext(), 200);
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }
        return result;
    }

    protected int measureHeight(int heightMeasureSpec) {
        int result;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            result = heightSize;
        } else {
            // The text height comes from the paint's current text size, which the constructor set
            // from the attributes.
            int textHeight = (int) (paint.descent() - paint.ascent());
            // The content height is the tallest of the two bars and the text. The vertical padding
            // is then added on top.
            result = (int) Math.max(Math.max(reachedBarHeight, unreachedBarHeight), textHeight);
            result += getPaddingTop() + getPaddingBottom();
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, heightSize);
            }
        }
        return result;
    }
}
