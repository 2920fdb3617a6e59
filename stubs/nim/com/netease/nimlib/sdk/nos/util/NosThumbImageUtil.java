/*
 * Stand-in for NetEase NIM's NosThumbImageUtil (com.netease.nimlib.sdk.nos.util): the address of a
 * picture's thumbnail, the picture's address with the thumbnail's size and cut as query parameters.
 */
package com.netease.nimlib.sdk.nos.util;

import com.netease.nimlib.sdk.nos.model.NosThumbParam;

public final class NosThumbImageUtil {
    private NosThumbImageUtil() {
    }

    public static String makeImageThumbUrl(String url, NosThumbParam.ThumbType type, int width, int height) {
        if (url == null || url.isEmpty()) {
            return url;
        }
        String separator = url.contains("?") ? "&" : "?";
        String cut = type == NosThumbParam.ThumbType.Crop ? "crop" : "fit";
        return url + separator + "thumbnail=" + width + "x" + height + "&type=" + cut;
    }
}
