/*
 * Stand-in for NetEase NIM's NosTokenSceneConfig (com.netease.nimlib.sdk): how many days the
 * uploads of each scene are kept. There is no file host here; the stand-in keeps the numbers.
 */
package com.netease.nimlib.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class NosTokenSceneConfig {
    private final Map<String, Integer> expireDaysByScene = new LinkedHashMap<>();

    public void updateDefaultIMSceneExpireTime(int days) {
        expireDaysByScene.put("im", days);
    }

    public void updateDefaultProfileSceneExpireTime(int days) {
        expireDaysByScene.put("profile", days);
    }

    public void appendCustomScene(String scene, int days) {
        expireDaysByScene.put(scene, days);
    }
}
