// Stand-in for Xiaomi's GetApps install referrer library (com.miui.referrer:homereferrer, not served
// by the registry), which the AppsFlyer SDK uses when it is present: the connection callbacks.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
