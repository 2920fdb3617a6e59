/*
 * Part of the stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no Maven
 * repository serves: the pie chart the app draws, with only the members it calls.
 */
package com.github.mikephil.charting.components;

/** The chart's description; the app only turns it off (it gives it no text, so none is drawn). */
public class Description extends ComponentBase {
}
