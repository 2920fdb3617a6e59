/*
 * Stand-in for the options picker builder of Android-PickerView (com.bigkoo.pickerview), which
 * no Maven repository serves: the members the app calls. It collects the settings of an
 * OptionsPickerView; the listener is given to the constructor or set later.
 */
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.graphics.Typeface;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {
    private final PickerOptions options;

    public OptionsPickerBuilder(Context context) {
        options = new PickerOptions(context);
    }

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this(context);
        options.optionsSelectListener = listener;
    }

    public OptionsPickerBuilder setOnOptionsSelectListener(OnOptionsSelectListener listener) {
        options.optionsSelectListener = listener;
        return this;
    }

    public OptionsPickerBuilder setTitleText(String text) {
        options.titleText = text;
        return this;
    }

    /** In sp. */
    public OptionsPickerBuilder setContentTextSize(int size) {
        options.contentTextSize = size;
        return this;
    }

    public OptionsPickerBuilder setDividerColor(int color) {
        options.dividerColor = color;
        return this;
    }

    public OptionsPickerBuilder setTypeface(Typeface typeface) {
        options.typeface = typeface;
        return this;
    }

    public OptionsPickerBuilder setLineSpacingMultiplier(float multiplier) {
        options.lineSpacingMultiplier = multiplier;
        return this;
    }

    /** The index of the item selected when the picker opens. */
    public OptionsPickerBuilder setSelectOptions(int option) {
        options.selectOption = option;
        return this;
    }

    /** The background of the picker. */
    public OptionsPickerBuilder setBgColor(int color) {
        options.bgColor = color;
        return this;
    }

    /** The label shown after every item; the picker has one wheel, so label2 and label3 go unused. */
    public OptionsPickerBuilder setLabels(String label1, String label2, String label3) {
        options.label = label1;
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(options);
    }
}
