/*
 * Operations a card view exposes to its implementation: getting and setting the background
 * drawable, padding, minimum size, and two padding flags.
 */
package com.galvavia.widget.cardview;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface CardViewDelegate {

    Drawable getCardBackground();

    View getCardView();

    boolean getUseCompatPadding();

    boolean getPreventCornerOverlap();

    void setMinWidthHeight(int width, int height);

    void setPadding(int left, int top, int right, int bottom);

    void setCardBackground(Drawable drawable);
}
