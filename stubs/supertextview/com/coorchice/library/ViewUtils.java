/*
 * Stand-in for ViewUtils of SuperTextView (com.coorchice.library), which no Maven repository
 * serves: the members the app calls. It holds the callback through which an image engine hands
 * back a loaded image.
 */
package com.coorchice.library;

import android.graphics.drawable.Drawable;

public class ViewUtils {

    /** Told the image an engine has loaded. */
    public interface ImageCallback {
        void onLoaded(Drawable drawable);
    }
}
