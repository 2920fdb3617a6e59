/*
 * Stand-in for NetEase NIM UIKit's StringUtil (com.netease.nim.uikit.common.util.string): a random
 * 32-character id (a UUID without its dashes).
 */
package com.netease.nim.uikit.common.util.string;

import java.util.UUID;

public final class StringUtil {
    private StringUtil() {
    }

    public static String get32UUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
