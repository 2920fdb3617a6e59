/*
 * Stand-in for the update manager of the Pgyer SDK (com.pgyersdk), a host service that is not
 * rebuilt and that no Maven repository serves. register() asks the update host (its check call,
 * /apiv2/app/check, which the server stand-in answers at the app's main host, host_url_release)
 * whether a build newer than the app's version code is published, off the main thread, and tells
 * its listener on the main thread: an update (its download URL, version and note), none, or a
 * failed check. The call is stamped as the app's calls are (_t_, and _h_ its hash with the key of
 * the Secret stand-in, which is empty). unRegister() drops a report not yet delivered.
 * downLoadApk hands the download URL to the browser.
 */
package com.pgyersdk.update;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.pgyersdk.update.javabean.AppBean;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Scanner;

public final class PgyUpdateManager {
    private static Handler handler;
    /** The check whose report is still to be delivered; unRegister() clears it. */
    private static volatile Builder current;

    private PgyUpdateManager() {
    }

    public static void unRegister() {
        current = null;
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    public static void downLoadApk(String downloadUrl) {
        Application app = application();
        if (app == null || downloadUrl == null || downloadUrl.isEmpty()) return;
        app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The app, as the SDK finds it without being handed a context. */
    private static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public static class Builder {
        private UpdateManagerListener listener;

        public Builder setForced(boolean forced) {
            return this;
        }

        public Builder setUpdateManagerListener(UpdateManagerListener listener) {
            this.listener = listener;
            return this;
        }

        public void register() {
            if (listener == null) return;
            if (handler == null) handler = new Handler(Looper.getMainLooper());
            current = this;
            final Application app = application();
            new Thread(() -> {
                Runnable report;
                try {
                    JSONObject data = check(app);
                    if (data.optBoolean("buildHaveNewVersion")) {
                        AppBean bean = new AppBean(data.optString("downloadURL"), data.optString("buildVersion"), data.optString("buildUpdateDescription"));
                        report = () -> listener.onUpdateAvailable(bean);
                    } else {
                        report = listener::onNoUpdateAvailable;
                    }
                } catch (Exception e) {
                    report = () -> listener.checkUpdateFailed(e);
                }
                Runnable delivered = report;
                handler.post(() -> {
                    if (current == this) delivered.run();
                });
            }).start();
        }

        /** The update host's answer for the app's version code. */
        private static JSONObject check(Application app) throws Exception {
            int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
            String host = app.getString(app.getResources().getIdentifier("host_url_release", "string", app.getPackageName()));
            String t = String.valueOf(System.currentTimeMillis() / 1000);
            StringBuilder hash = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(t.getBytes("UTF-8"))) hash.append(String.format("%02x", b));
            HttpURLConnection connection = (HttpURLConnection) new URL(host + "/apiv2/app/check?buildBuildVersion=" + versionCode
                    + "&_t_=" + t + "&_h_=" + hash).openConnection();
            try (InputStream in = connection.getInputStream()) {
                JSONObject answer = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                if (!answer.optBoolean("success")) throw new Exception(answer.optString("error"));
                return answer.optJSONObject("data");
            } finally {
                connection.disconnect();
            }
        }
    }
}
