/*
 * Stand-in for NetEase NIM's FileAttachment (com.netease.nimlib.sdk.msg.attachment): a file sent in
 * a message, kept on this device (its url is the file's own address; there is no file host).
 */
package com.netease.nimlib.sdk.msg.attachment;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class FileAttachment implements MsgAttachment {
    private String path;
    private String displayName;
    private long size;

    public FileAttachment() {
    }

    public FileAttachment(File file, String displayName) {
        this.path = file.getAbsolutePath();
        this.size = file.length();
        this.displayName = displayName != null ? displayName : file.getName();
    }

    public String getPath() {
        return path;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getSize() {
        return size;
    }

    public String getUrl() {
        return path == null ? null : Uri.fromFile(new File(path)).toString();
    }

    public String getExtension() {
        int dot = displayName == null ? -1 : displayName.lastIndexOf('.');
        return dot < 0 ? "" : displayName.substring(dot + 1);
    }

    protected JSONObject toJsonObject() throws JSONException {
        return new JSONObject().put("name", displayName).put("size", size).put("url", getUrl())
                .put("ext", getExtension());
    }

    @Override
    public String toJson(boolean send) {
        try {
            JSONObject json = toJsonObject();
            if (!send) {
                json.put("path", path);
            }
            return json.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
