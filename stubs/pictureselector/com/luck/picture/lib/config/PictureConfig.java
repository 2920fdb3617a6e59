/*
 * Stand-in for PictureSelector's PictureConfig (com.luck.picture.lib.config), which no Maven
 * repository serves: the selection modes and the usual request code (the app checks 188).
 */
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;
    public static final int CHOOSE_REQUEST = 188;

    private PictureConfig() {
    }
}
