/*
 * Stand-in for NetEase NIM's AudioAttachment (com.netease.nimlib.sdk.msg.attachment): a voice
 * recording sent in a message, with its length in milliseconds.
 */
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class AudioAttachment extends FileAttachment {
    private final long duration;

    public AudioAttachment(File file, long duration) {
        super(file, file.getName());
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    protected JSONObject toJsonObject() throws JSONException {
        return super.toJsonObject().put("dur", duration);
    }
}
