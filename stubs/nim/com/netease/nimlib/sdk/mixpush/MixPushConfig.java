/*
 * Stand-in for NetEase NIM's MixPushConfig (com.netease.nimlib.sdk.mixpush): the vendor push
 * settings. Push is a host service that is not rebuilt: the settings are kept, nothing is pushed.
 */
package com.netease.nimlib.sdk.mixpush;

public class MixPushConfig {
    public String xmAppId;
    public String xmAppKey;
    public String xmCertificateName;
    public String hwCertificateName;
    public String mzAppId;
    public String mzAppKey;
    public String mzCertificateName;
}
