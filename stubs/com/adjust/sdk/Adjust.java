// Stand-in for the Adjust attribution SDK v5 (com.adjust.sdk:adjust-android). The registry serves
// only 5.0.1, whose AdjustAttribution lacks the jsonResponse field the code reads, so the SDK is
// stood in for: the SDK entry. It keeps the config, a device id (adid) made at initSdk,
// the global parameters, the tracked events (printed: `adjust> trackEvent TOKEN`) and the deep
// links it is given; no Adjust server
// exists here, so no attribution or deferred deep link ever arrives.
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Adjust {
    private static AdjustConfig config;
    private static String adid;
    private static AdjustAttribution attribution;
    private static boolean resumed;
    public static final Map<String, String> globalCallbackParameters = Collections.synchronizedMap(new LinkedHashMap<>());
    public static final Map<String, String> globalPartnerParameters = Collections.synchronizedMap(new LinkedHashMap<>());
    public static final List<AdjustEvent> trackedEvents = Collections.synchronizedList(new ArrayList<>());
    public static final List<Uri> deeplinks = Collections.synchronizedList(new ArrayList<>());

    public static void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
        SharedPreferences sp = adjustConfig.context.getSharedPreferences("adjust_standin", Context.MODE_PRIVATE);
        adid = sp.getString("adid", null);
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("adid", adid).apply();
        }
    }

    public static AdjustConfig getConfig() {
        return config;
    }

    public static boolean isResumed() {
        return resumed;
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    /** The adid once initSdk has run; null before, as the SDK answers before its first session. */
    public static void getAdid(OnAdidReadListener listener) {
        listener.onAdidRead(adid);
    }

    /** Answers only once an attribution exists; none comes without the Adjust server. */
    public static void getAttribution(OnAttributionReadListener listener) {
        if (attribution != null) {
            listener.onAttributionRead(attribution);
        }
    }

    public static void processDeeplink(AdjustDeeplink deeplink, Context context) {
        if (deeplink.getUrl() != null) {
            deeplinks.add(deeplink.getUrl());
        }
    }

    /** A link that is not an Adjust short link resolves to itself. */
    public static void processAndResolveDeeplink(AdjustDeeplink deeplink, Context context, OnDeeplinkResolvedListener listener) {
        processDeeplink(deeplink, context);
        listener.onDeeplinkResolved(deeplink.getUrl() == null ? null : deeplink.getUrl().toString());
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null) return;
        trackedEvents.add(event);
        System.out.println("adjust> trackEvent " + event.getEventToken());
        if (config.onEventTrackingSucceededListener != null) {
            AdjustEventSuccess success = new AdjustEventSuccess();
            success.eventToken = event.getEventToken();
            success.adid = adid;
            success.message = "Event tracked";
            config.onEventTrackingSucceededListener.onEventTrackingSucceeded(success);
        }
    }

    public static void addGlobalCallbackParameter(String key, String value) {
        globalCallbackParameters.put(key, value);
    }

    public static void addGlobalPartnerParameter(String key, String value) {
        globalPartnerParameters.put(key, value);
    }
}
