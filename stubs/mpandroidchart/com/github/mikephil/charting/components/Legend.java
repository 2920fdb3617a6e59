/*
 * Part of the stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no Maven
 * repository serves: the pie chart the app draws, with only the members it calls.
 */
package com.github.mikephil.charting.components;

/**
 * The legend: one line for each slice, a coloured form then the slice's label. The enums hold the
 * values the app uses, so the legend is always a vertical list centred on the chart (moved by
 * its y offset) with circles for forms; a centred legend takes no room from the pie, so it is
 * drawn over it whether or not it is set to be drawn inside.
 */
public class Legend extends ComponentBase {
    public enum LegendVerticalAlignment { CENTER }

    public enum LegendHorizontalAlignment { CENTER }

    public enum LegendOrientation { VERTICAL }

    public enum LegendForm { CIRCLE }

    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.CENTER;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.CENTER;
    private LegendOrientation orientation = LegendOrientation.VERTICAL;
    private LegendForm form = LegendForm.CIRCLE;
    private boolean drawInside;
    private float formSize = 8f;
    private float formToTextSpace = 5f;
    private float yEntrySpace;

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        verticalAlignment = alignment;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
        horizontalAlignment = alignment;
    }

    public void setOrientation(LegendOrientation orientation) {
        this.orientation = orientation;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setDrawInside(boolean drawInside) {
        this.drawInside = drawInside;
    }

    public float getFormSize() {
        return formSize;
    }

    /** The form's diameter, in dp. */
    public void setFormSize(float size) {
        formSize = size;
    }

    public float getFormToTextSpace() {
        return formToTextSpace;
    }

    /** The space between a form and its label, in dp. */
    public void setFormToTextSpace(float space) {
        formToTextSpace = space;
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }

    /** The space between two lines, in dp. */
    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }
}
