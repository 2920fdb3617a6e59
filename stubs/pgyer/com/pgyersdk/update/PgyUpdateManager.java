/*
 * Stand-in for the update manager of the Pgyer SDK (com.pgyersdk), a host service that is not
 * rebuilt and that no Maven repository serves: there is no update host here, so register()
 * reports to its listener, on the main thread, that no update is available. unRegister() drops a
 * report not yet delivered. With no update there is no download URL: downLoadApk opens nothing.
 */
package com.pgyersdk.update;

import android.os.Handler;
import android.os.Looper;

public final class PgyUpdateManager {
    private static Handler handler;

    private PgyUpdateManager() {
    }

    public static void unRegister() {
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    public static void downLoadApk(String downloadUrl) {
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
            handler.post(listener::onNoUpdateAvailable);
        }
    }
}
