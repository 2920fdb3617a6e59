package com.coorchice.library.image;

import com.coorchice.library.ViewUtils;

public interface ImageLoader {
    /**
     * Implementations deliver the loaded image through the callback.
     */
    void loadImage(String url,ViewUtils.ImageCallback callback);
}
