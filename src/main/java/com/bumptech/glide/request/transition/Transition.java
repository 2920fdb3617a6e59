package com.bumptech.glide.request.transition;

import android.graphics.drawable.Drawable;

public interface Transition<R> {

    public interface ViewAdapter {
        Drawable getCurrentDrawable();

        void setDrawable(Drawable drawable);
    }

    /**
     * Returns true if it set the drawable itself, false if the caller must.
     */
    boolean transition(R r, ViewAdapter viewAdapter);
}
