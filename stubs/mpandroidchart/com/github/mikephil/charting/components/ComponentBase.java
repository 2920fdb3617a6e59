/*
 * Part of the stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no Maven
 * repository serves: the pie chart the app draws, with only the members it calls.
 */
package com.github.mikephil.charting.components;

/** What the chart's parts share: whether they are drawn, their text size and offset (in dp). */
public abstract class ComponentBase {
    private boolean enabled = true;
    private float textSize = 10f;
    private float yOffset;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public float getYOffset() {
        return yOffset;
    }

    /** Moves the part down (up when negative) from where it would be drawn. */
    public void setYOffset(float offset) {
        yOffset = offset;
    }
}
