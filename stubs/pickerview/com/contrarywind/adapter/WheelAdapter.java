/*
 * Stand-in for the wheel adapter of Android-PickerView (com.contrarywind), which no Maven
 * repository serves: the members the app calls.
 */
package com.contrarywind.adapter;

/** The items a WheelView shows, by index. */
public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);
}
