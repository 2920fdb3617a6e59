/*
 * Stand-in for the picker settings of Android-PickerView (com.bigkoo.pickerview), which no Maven
 * repository serves: what OptionsPickerBuilder collects and OptionsPickerView shows.
 */
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

public class PickerOptions {
    public final Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public String titleText = "";
    /** In sp. */
    public int contentTextSize = 18;
    public int dividerColor = 0xFFD5D5D5;
    public Typeface typeface;
    public float lineSpacingMultiplier = 1.6f;
    /** The index of the item selected when the picker opens. */
    public int selectOption;
    public int bgColor = Color.WHITE;
    /** Shown after every item of the wheel; null shows none. */
    public String label;

    public PickerOptions(Context context) {
        this.context = context;
    }
}
