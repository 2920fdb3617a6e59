/*
 * Stand-in for NetEase NIM UIKit's StorageType (com.netease.nim.uikit.common.util.storage): the kit's
 * folders for files: temporary ones, pictures and their thumbnails.
 */
package com.netease.nim.uikit.common.util.storage;

public enum StorageType {
    TYPE_TEMP("temp"),
    TYPE_IMAGE("image"),
    TYPE_THUMB_IMAGE("thumb");

    private final String folder;

    StorageType(String folder) {
        this.folder = folder;
    }

    public String getFolder() {
        return folder;
    }
}
