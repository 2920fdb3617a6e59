/*
 * Stand-in for the Pgyer SDK's AppBean (com.pgyersdk), a host service that is not rebuilt and
 * that no Maven repository serves: a published version, as an update check reports it.
 */
package com.pgyersdk.update.javabean;

public class AppBean {
    private final String downloadURL;
    private final String versionName;
    private final String releaseNote;

    public AppBean(String downloadURL, String versionName, String releaseNote) {
        this.downloadURL = downloadURL;
        this.versionName = versionName;
        this.releaseNote = releaseNote;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getReleaseNote() {
        return releaseNote;
    }
}
