package com.galvavia.widget.cardview;

import android.content.Context;
import android.content.res.ColorStateList;

/**
 * How a card is drawn and sized: the card view hands itself in as a CardViewDelegate, and the
 * implementation gives it a background and sets its padding and minimum size.
 */
public interface CardViewImpl {

    /**
     * This is the only method here without a card argument.
     */
    void initStatic();

    /**
     * Every other method takes the card it acts on, so one implementation object can serve any
     * number of cards.
     */
    void initialize(CardViewDelegate cardView, Context context, ColorStateList backgroundColor,
                    float radius, float elevation, float maxElevation, float padding);

    void initializeWithInsets(CardViewDelegate cardView, Context context,
                              ColorStateList backgroundColor, float radius, float elevation,
                              float maxElevation, int leftInset, int topInset, float padding);

    void onPreventCornerOverlapChanged(CardViewDelegate cardView);

    void setBackgroundColor(CardViewDelegate cardView, ColorStateList color);

    ColorStateList getBackgroundColor(CardViewDelegate cardView);

    void setRadius(CardViewDelegate cardView, float radius);

    float getRadius(CardViewDelegate cardView);

    void setElevation(CardViewDelegate cardView, float elevation);

    float getElevation(CardViewDelegate cardView);

    void setMaxElevation(CardViewDelegate cardView, float maxElevation);

    float getMaxElevation(CardViewDelegate cardView);

    float getMinWidth(CardViewDelegate cardView);

    float getMinHeight(CardViewDelegate cardView);

    void onRecycle(CardViewDelegate cardView);
}
