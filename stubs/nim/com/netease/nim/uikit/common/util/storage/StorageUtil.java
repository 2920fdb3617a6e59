/*
 * Stand-in for NetEase NIM UIKit's StorageUtil (com.netease.nim.uikit.common.util.storage): where
 * the kit writes a file of a kind: <folder>/<kind>/<name> under the kit's appCacheDir, else the
 * app's cache folder, else the system's temporary folder. The folder is made if missing.
 */
package com.netease.nim.uikit.common.util.storage;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nim.uikit.impl.NimUIKitImpl;

import java.io.File;

public final class StorageUtil {
    private StorageUtil() {
    }

    public static String getWritePath(String fileName, StorageType type) {
        File folder = new File(root(), type.getFolder());
        folder.mkdirs();
        return new File(folder, fileName).getAbsolutePath();
    }

    private static File root() {
        String appCacheDir = NimUIKitImpl.getOptions().appCacheDir;
        if (!TextUtils.isEmpty(appCacheDir)) {
            return new File(appCacheDir);
        }
        Context context = NimUIKitImpl.getContext();
        if (context != null) {
            return new File(context.getCacheDir(), "nim");
        }
        return new File(System.getProperty("java.io.tmpdir"), "nim");
    }
}
