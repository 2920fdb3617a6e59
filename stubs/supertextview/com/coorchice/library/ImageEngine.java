/*
 * Stand-in for ImageEngine of SuperTextView (com.coorchice.library), which no Maven repository
 * serves: the members the app calls. It holds the one engine that loads the URL images of every
 * SuperTextView; until the app installs its own, the library's UrlImageLoader downloads them.
 */
package com.coorchice.library;

import com.coorchice.library.image.ImageLoader;
import com.coorchice.library.image.UrlImageLoader;

public final class ImageEngine {
    private static ImageLoader engine = new UrlImageLoader();

    private ImageEngine() {
    }

    public static void install(ImageLoader engine) {
        ImageEngine.engine = engine;
    }

    static void load(String url, ViewUtils.ImageCallback callback) {
        engine.loadImage(url, callback);
    }
}
