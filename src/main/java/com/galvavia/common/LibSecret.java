/*
 * Declares native String getters, each taking a Context, implemented in the library Secret.
 */
package com.galvavia.common;

import android.content.Context;

public class LibSecret {
    static {
        // Runs once when the class initializes, before any native call here.
        System.loadLibrary("Secret");
    }
    public static native String getSecret(Context ctx);

    public static native String getMiniProgramId(Context ctx);

    public static native String getNimKey(Context ctx);

    public static native String getWxApiKey(Context ctx);

    public static native String getOSSAppId(Context ctx);

    public static native String getAppKeySecret(Context ctx);
}
