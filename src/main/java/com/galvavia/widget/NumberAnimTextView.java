package com.galvavia.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Shows a number by counting up (or down) to it: the text runs from the start number to the end
 * number over the duration, with as many decimals as the longer of the two. Text that is not a
 * number is shown as it is.
 */
public class NumberAnimTextView extends TextView {

    private long duration = 1000;
    private String numberStart;
    private String numberEnd;
    private ValueAnimator animator;

    public NumberAnimTextView(Context context) {
        super(context);
    }

    public NumberAnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** Counts from 0 to the number. */
    public void setNumberString(String number) {
        setNumberString("0", number);
    }

    /** Counts from numberStart to numberEnd. */
    public void setNumberString(String numberStart, String numberEnd) {
        this.numberStart = numberStart;
        this.numberEnd = numberEnd;
        playAnimation();
    }

    /** Plays the last count again from its start. */
    public void playAnimation() {
        // Nothing has been set yet.
        if (numberEnd == null) {
            return;
        }
        // Cancelling runs the old end listener, which sets the new numberEnd. The start text set
        // below then replaces it.
        cancelAnimation();
        final BigDecimal start = parse(numberStart);
        final BigDecimal end = parse(numberEnd);
        if (start == null || end == null) {
            // If either side is not a number, the end text is shown as given, without animation.
            setText(numberEnd);
            return;
        }
        // The larger scale wins, so counting from 0 to 12.50 shows 0.00 up to 12.50.
        final int scale = Math.max(start.scale(), end.scale());
        final BigDecimal range = end.subtract(start);
        setText(start.setScale(scale, RoundingMode.HALF_UP).toPlainString());
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Float.toString keeps the short decimal form, so 0.1 stays 0.1 rather than the
                // binary expansion of the float. At 0.5, 0 to 12.50 shows 6.25.
                BigDecimal fraction = new BigDecimal(Float.toString(animation.getAnimatedFraction()));
                BigDecimal value = start.add(range.multiply(fraction));
                setText(value.setScale(scale, RoundingMode.HALF_UP).toPlainString());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The final text is exactly the end string, untrimmed and with its own trailing
                // zeros.
                setText(numberEnd);
            }
        });
        animator.start();
    }

    /** Stops a running count and shows its end number. */
    public void cancelAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        animator = null;
    }

    private static BigDecimal parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Exponent forms such as 1E3 parse. Grouping commas, as in 1,000, throw and give null.
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
