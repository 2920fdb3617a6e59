/*
 * Stand-in for the maker's utility library (com.zzwx), which is not published: the members the
 * app calls.
 */
package com.zzwx.utils;

import android.content.Context;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Utility {
    private Utility() {
    }

    /** The folder path below the app's cache folder, made if missing. */
    public static File getAppCacheDir(Context context, String path) {
        File dir = new File(context.getCacheDir(), path);
        dir.mkdirs();
        return dir;
    }

    /** The text read with the pattern, or null when it does not fit. */
    public static Date parseDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
