/*
 * Part of the stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no Maven
 * repository serves: the pie chart the app draws, with only the members it calls.
 */
package com.github.mikephil.charting.highlight;

/** A highlighted value: the index of its entry. */
public class Highlight {
    private final float x;

    public Highlight(float x) {
        this.x = x;
    }

    public float getX() {
        return x;
    }
}
