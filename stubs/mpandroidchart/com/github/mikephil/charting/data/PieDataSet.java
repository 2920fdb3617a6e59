/*
 * Part of the stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no Maven
 * repository serves: the pie chart the app draws, with only the members it calls.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

/**
 * The slices and how they look. The colours go to the slices in turn (again from the first when
 * there are more slices). Icons are drawn only for entries that have one, which the app's never
 * do, so the icon settings are kept but change nothing. The set's label is not drawn: the legend
 * lists the slices' labels.
 */
public class PieDataSet {
    private final List<PieEntry> entries;
    private List<Integer> colors = new ArrayList<>();
    private boolean drawIcons = true;
    private MPPointF iconsOffset = new MPPointF(0f, 0f);
    private float sliceSpace;
    private float selectionShift = 12f;

    /**
     * The label is dropped; the library keeps it.
     */
    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
        colors.add(Color.GRAY);
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public void setDrawIcons(boolean drawIcons) {
        this.drawIcons = drawIcons;
    }

    public void setIconsOffset(MPPointF offset) {
        iconsOffset = offset;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    /** The gap left between two slices, in dp. */
    public void setSliceSpace(float space) {
        // Unclamped here; the library limits it to 0 to 20 dp.
        sliceSpace = space;
    }

    public float getSelectionShift() {
        return selectionShift;
    }

    /** How far a highlighted slice moves out of the pie, in dp. */
    public void setSelectionShift(float shift) {
        selectionShift = shift;
    }
}
