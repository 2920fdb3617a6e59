/*
 * Stand-in for the Pgyer SDK's UpdateManagerListener (com.pgyersdk), a host service that is not
 * rebuilt and that no Maven repository serves: told how an update check ended.
 */
package com.pgyersdk.update;

import com.pgyersdk.update.javabean.AppBean;

public interface UpdateManagerListener {
    void onNoUpdateAvailable();

    void onUpdateAvailable(AppBean appBean);

    void checkUpdateFailed(Exception e);
}
