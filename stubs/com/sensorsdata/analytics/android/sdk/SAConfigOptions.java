// Stand-in for the SensorsData analytics SDK
// (com.sensorsdata.analytics.android:SensorsAnalyticsSDK), an ad and measurement service: the start
// options (the log switch).
package com.sensorsdata.analytics.android.sdk;

public class SAConfigOptions {
    boolean enableLog;

    /** Nothing is sent, so the server URL goes unused. */
    public SAConfigOptions(String serverUrl) {
    }

    public SAConfigOptions enableLog(boolean enableLog) {
        this.enableLog = enableLog;
        return this;
    }
}
