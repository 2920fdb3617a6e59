/*
 * Stand-in for NetEase NIM's NosThumbParam (com.netease.nimlib.sdk.nos.model): how a thumbnail is
 * cut from a picture.
 */
package com.netease.nimlib.sdk.nos.model;

public class NosThumbParam {
    public enum ThumbType {
        /** Cut to exactly the asked width and height. */
        Crop,
        /** Scaled to fit inside the asked width and height. */
        Internal
    }
}
