/*
 * Stand-in for NetEase NIM UIKit's FileUtil (com.netease.nim.uikit.common.util.file): parts of a
 * file's name.
 */
package com.netease.nim.uikit.common.util.file;

public final class FileUtil {
    private FileUtil() {
    }

    /** The part after the name's last dot, "" when there is none. */
    public static String getExtensionName(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        int slash = fileName.lastIndexOf('/');
        // A dot before the last slash gives "" here, while the UIKit's version ignores slashes.
        return dot > slash && dot < fileName.length() - 1 ? fileName.substring(dot + 1) : "";
    }

    /** The name without its extension. */
    public static String getFileNameNoEx(String fileName) {
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /** The name after the path's last slash. */
    public static String getFileNameFromPath(String path) {
        return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
    }
}
