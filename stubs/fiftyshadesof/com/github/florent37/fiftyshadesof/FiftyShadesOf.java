/*
 * Stand-in for FiftyShadesOf (com.github.florent37.fiftyshadesof), which no Maven repository
 * serves: the members the app calls. It is a loading placeholder: start() covers every view
 * given to on() (for a view group, each view inside it) with a grey block that pulses, hiding
 * its text and image; stop() gives each view back its own background, text colour and image.
 */
package com.github.florent37.fiftyshadesof;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FiftyShadesOf {
    private static final int SHADE_COLOR = Color.parseColor("#DDDDDD");

    private final Context context;
    private final List<View> views = new ArrayList<>();
    private final List<Shaded> shaded = new ArrayList<>();
    private ValueAnimator pulse;

    private FiftyShadesOf(Context context) {
        this.context = context;
    }

    public static FiftyShadesOf with(Context context) {
        return new FiftyShadesOf(context);
    }

    public FiftyShadesOf on(View... views) {
        Collections.addAll(this.views, views);
        return this;
    }

    /** Views of the activity given to with(), by id. */
    public FiftyShadesOf on(int... ids) {
        for (int id : ids) {
            View view = ((Activity) context).findViewById(id);
            if (view != null) {
                views.add(view);
            }
        }
        return this;
    }

    public FiftyShadesOf start() {
        if (pulse != null) {
            return this;
        }
        for (View view : views) {
            shade(view);
        }
        pulse = ValueAnimator.ofInt(255, 110);
        pulse.setDuration(700);
        pulse.setRepeatMode(ValueAnimator.REVERSE);
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        pulse.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (Integer) animation.getAnimatedValue();
                for (Shaded s : shaded) {
                    s.shade.setAlpha(alpha);
                }
            }
        });
        pulse.start();
        return this;
    }

    public FiftyShadesOf stop() {
        if (pulse == null) {
            return this;
        }
        pulse.cancel();
        pulse = null;
        for (Shaded s : shaded) {
            s.restore();
        }
        shaded.clear();
        return this;
    }

    /** Shades the leaves of a view tree; an empty group is shaded as a whole. */
    private void shade(View view) {
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                shade(group.getChildAt(i));
            }
        } else {
            shaded.add(new Shaded(view));
        }
    }

    private static class Shaded {
        final View view;
        final Drawable background;
        final ColorStateList textColors;
        final int imageAlpha;
        final GradientDrawable shade = new GradientDrawable();

        Shaded(View view) {
            this.view = view;
            background = view.getBackground();
            textColors = view instanceof TextView ? ((TextView) view).getTextColors() : null;
            imageAlpha = view instanceof ImageView ? ((ImageView) view).getImageAlpha() : 255;
            shade.setColor(SHADE_COLOR);
            shade.setCornerRadius(4 * view.getResources().getDisplayMetrics().density);
            view.setBackground(shade);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(Color.TRANSPARENT);
            }
            if (view instanceof ImageView) {
                ((ImageView) view).setImageAlpha(0);
            }
        }

        void restore() {
            view.setBackground(background);
            if (textColors != null) {
                ((TextView) view).setTextColor(textColors);
            }
            if (view instanceof ImageView) {
                ((ImageView) view).setImageAlpha(imageAlpha);
            }
        }
    }
}
