/*
 * Stand-in for the maker's utility library (com.zzwx), which is not published: the members the
 * app calls.
 */
package com.zzwx.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.io.File;
import java.util.UUID;

public final class DateFormatUtils {
    private DateFormatUtils() {
    }

    /** The time in milliseconds written with the pattern (java.text.SimpleDateFormat), in the default zone. */
    public static String format(long millis, String pattern) {
        return new java.text.SimpleDateFormat(pattern, java.util.Locale.getDefault()).format(new java.util.Date(millis));
    }

    /** Whether the device has a connected network. */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The device's id (Settings.Secure.ANDROID_ID), or one made once and kept when it has none. */
    public static String getUdid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null) return id;
        SharedPreferences preferences = context.getSharedPreferences("udid", Context.MODE_PRIVATE);
        id = preferences.getString("udid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("udid", id).apply();
        }
        return id;
    }

    /** The app's versionCode, or 0 when it cannot be read. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The app's versionName, or "" when it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The app's label as the launcher shows it. */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** The app's cache folder on shared storage, or its internal one when there is none. */
    public static String getRecordCachePath(Context context) {
        File dir = context.getExternalCacheDir();
        return (dir != null ? dir : context.getCacheDir()).getAbsolutePath();
    }

    /** A file or folder under the app's cache folder (getRecordCachePath); what the app downloads goes there. */
    public static File getFile(Context context, String path) {
        return new File(getRecordCachePath(context), path);
    }

    /** The same place as getFile. */
    public static File getCacheFile(Context context, String path) {
        return getFile(context, path);
    }

    /** The height of the status bar, in pixels (0 when the system gives none). */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** How far below the screen's top a window starts: below the status bar. */
    public static int getTopOffset(Context context) {
        return getStatusBarHeight(context);
    }

    public static final class BitmapUtils {
        private BitmapUtils() {
        }

        /** The drawable drawn on a bitmap of its intrinsic size (1 x 1 when it has none). */
        public static Bitmap drawableToBitmap(Drawable drawable) {
            if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            int width = Math.max(drawable.getIntrinsicWidth(), 1);
            int height = Math.max(drawable.getIntrinsicHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            return bitmap;
        }
    }
}
