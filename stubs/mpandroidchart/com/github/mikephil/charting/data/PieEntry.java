/*
 * Part of the stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no Maven
 * repository serves: the pie chart the app draws, with only the members it calls.
 */
package com.github.mikephil.charting.data;

/** One slice: its value and its label. */
public class PieEntry {
    private final float value;
    private final String label;

    public PieEntry(float value, String label) {
        this.value = value;
        this.label = label;
    }

    public float getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
