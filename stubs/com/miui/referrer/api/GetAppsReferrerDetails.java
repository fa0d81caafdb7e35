// Stand-in for Xiaomi's GetApps install referrer library (com.miui.referrer:homereferrer, not served
// by the registry): the referrer the GetApps store reports for the install.
package com.miui.referrer.api;

/**
 * Holds the install referrer fields the GetApps store reports and returns them through getters; in
 * this stub none is ever built, since the client's getInstallReferrer always throws.
 */
public class GetAppsReferrerDetails {
    private final String installReferrer;
    private final long referrerClickTimestampSeconds;
    private final long installBeginTimestampSeconds;
    private final long referrerClickTimestampServerSeconds;
    private final long installBeginTimestampServerSeconds;
    private final String installVersion;

    GetAppsReferrerDetails(String installReferrer, long referrerClickTimestampSeconds, long installBeginTimestampSeconds,
                           long referrerClickTimestampServerSeconds, long installBeginTimestampServerSeconds, String installVersion) {
        this.installReferrer = installReferrer;
        this.referrerClickTimestampSeconds = referrerClickTimestampSeconds;
        this.installBeginTimestampSeconds = installBeginTimestampSeconds;
        this.referrerClickTimestampServerSeconds = referrerClickTimestampServerSeconds;
        this.installBeginTimestampServerSeconds = installBeginTimestampServerSeconds;
        this.installVersion = installVersion;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }

    public long getReferrerClickTimestampSeconds() {
        return referrerClickTimestampSeconds;
    }

    public long getInstallBeginTimestampSeconds() {
        return installBeginTimestampSeconds;
    }

    public long getReferrerClickTimestampServerSeconds() {
        return referrerClickTimestampServerSeconds;
    }

    public long getInstallBeginTimestampServerSeconds() {
        return installBeginTimestampServerSeconds;
    }

    public String getInstallVersion() {
        return installVersion;
    }
}
