/*
 * Stand-in for the wheel listener of Android-PickerView (com.contrarywind), which no Maven
 * repository serves: the members the app calls.
 */
package com.contrarywind.listener;

/** Told the index a WheelView settles on after the user scrolls it. */
public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
