/*
 * Stand-in for SwipeBackHelper (com.jude.swipbackhelper), which no Maven repository serves: the
 * members the app calls. Each activity has a page from onCreate to onDestroy; onPostCreate lays
 * the page's swipe frame over the window's content (see SwipeBackPage).
 */
package com.jude.swipbackhelper;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public final class SwipeBackHelper {
    private static final Map<Activity, SwipeBackPage> pages = new HashMap<>();

    private SwipeBackHelper() {
    }

    public static void onCreate(Activity activity) {
        pages.put(activity, new SwipeBackPage(activity));
    }

    public static SwipeBackPage getCurrentPage(Activity activity) {
        return pages.get(activity);
    }

    public static void onPostCreate(Activity activity) {
        pages.get(activity).attach();
    }

    public static void onDestroy(Activity activity) {
        pages.remove(activity);
    }
}
