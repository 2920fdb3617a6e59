/*
 * Part of the stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no Maven
 * repository serves: the pie chart the app draws, with only the members it calls.
 */
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/** Writes a value with grouping and a fixed number of decimals, e.g. 1234.5 with 0 as "1,235". */
public class DefaultValueFormatter {
    private final DecimalFormat format;

    public DefaultValueFormatter(int digits) {
        StringBuilder pattern = new StringBuilder("###,###,###,##0");
        if (digits > 0) {
            pattern.append('.');
            for (int i = 0; i < digits; i++) {
                pattern.append('0');
            }
        }
        format = new DecimalFormat(pattern.toString());
    }

    /**
     * The library's method takes three more arguments.
     */
    public String getFormattedValue(float value) {
        return format.format(value);
    }
}
