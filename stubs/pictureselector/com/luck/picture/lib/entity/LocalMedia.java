/*
 * Stand-in for PictureSelector's LocalMedia (com.luck.picture.lib.entity), which no Maven
 * repository serves: a picked item's file. The stand-in neither crops nor compresses, so an item
 * is never cut or compressed and has no cut or compress path.
 */
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean isCut() {
        return false;
    }

    public String getCutPath() {
        return null;
    }

    public boolean isCompressed() {
        return false;
    }

    public String getCompressPath() {
        return null;
    }
}
