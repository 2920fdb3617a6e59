/*
 * Stand-in for the options listener of Android-PickerView (com.bigkoo.pickerview), which no Maven
 * repository serves: the members the app calls.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Told the option the user confirmed in an OptionsPickerView. */
public interface OnOptionsSelectListener {

    /**
     * options1 is the index of the confirmed item; the picker has one wheel, so options2 and
     * options3 are 0, and v is null.
     */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
