/*
 * Stand-in for PictureSelector's PictureFileUtils (com.luck.picture.lib.tools), which no Maven
 * repository serves: empties the folder the picked items are copied to (see PictureSelector).
 */
package com.luck.picture.lib.tools;

import android.content.Context;

import java.io.File;

public final class PictureFileUtils {
    private PictureFileUtils() {
    }

    public static void deleteCacheDirFile(Context context) {
        File[] files = new File(context.getCacheDir(), "picture").listFiles();
        if (files == null) return;
        for (File file : files) file.delete();
    }
}
