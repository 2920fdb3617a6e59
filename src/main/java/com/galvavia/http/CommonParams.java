/*
 * Builds request parameters that always carry the platform. Each time getParams is read, it also
 * adds a fresh timestamp shifted by the server offset, a hash of that timestamp joined with the
 * library secret, a fixed version, and the user's token when there is one. Until setTimeOffset
 * runs, the offset is zero and local time is sent.
 */
package com.galvavia.http;

import com.galvavia.common.BaseApplication;
import com.galvavia.common.LibSecret;
import com.galvavia.http.request.RequestParams;
import com.galvavia.model.User;
import com.zzwx.utils.HashUtils;

import java.util.Map;

public class CommonParams extends RequestParams {

    private static long timeOffset;

    private CommonParams() {
    }

    public static void setTimeOffset(long serverTime) {
        // Offset in seconds between server and device clock; for example, a server time of 1000
        // with a local clock of 990 gives 10, so later timestamps read local time plus 10.
        timeOffset = serverTime - (System.currentTimeMillis() / 1000);
    }

    public static CommonParams create() {
        CommonParams params = new CommonParams();
        params.put("plat", "Android");
        return params;
    }

    @Override
    public Map<String, String> getParams() {
        long t = System.currentTimeMillis() / 1000 + timeOffset;
        put("_t_", t + "");
        // The hash input is the decimal seconds followed directly by the secret text; the server
        // can only verify it if both sides agree on that exact order.
        put("_h_", HashUtils.hash(t + LibSecret.getSecret(BaseApplication.getInstance())));
        put("version", "v3");
        User user = User.getInstance();
        if (user.hasToken()) {
            put("token", user.getToken());
        }
        return super.getParams();
    }
}
