/*
 * Stand-in for PictureSelector's PictureMimeType (com.luck.picture.lib.config), which no Maven
 * repository serves: what the gallery offers, images and videos (all) or images only.
 */
package com.luck.picture.lib.config;

public final class PictureMimeType {
    private PictureMimeType() {
    }

    public static int ofAll() {
        return 0;
    }

    public static int ofImage() {
        return 1;
    }
}
