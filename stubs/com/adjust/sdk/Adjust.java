// Stand-in for the Adjust attribution SDK v5 (com.adjust.sdk:adjust-android), an ad and measurement
// service: the SDK entry. It keeps the config and a device id (adid) made at initSdk, and prints the
// global parameters, the tracked events (`adjust> trackEvent TOKEN`) and the deep links it is
// given; no Adjust server exists here, so no attribution or deferred deep link ever arrives.
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Adjust {
    private static AdjustConfig config;
    private static String adid;
    private static AdjustAttribution attribution;

    public static void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
        SharedPreferences sp = adjustConfig.context.getSharedPreferences("adjust_standin", Context.MODE_PRIVATE);
        adid = sp.getString("adid", null);
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("adid", adid).apply();
        }
    }

    /** Sessions are measured on the Adjust server, which isn't here. */
    public static void onResume() {
    }

    public static void onPause() {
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
            System.out.println("adjust> processDeeplink " + deeplink.getUrl());
        }
    }

    /** A link that is not an Adjust short link resolves to itself. */
    public static void processAndResolveDeeplink(AdjustDeeplink deeplink, Context context, OnDeeplinkResolvedListener listener) {
        processDeeplink(deeplink, context);
        listener.onDeeplinkResolved(deeplink.getUrl() == null ? null : deeplink.getUrl().toString());
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null) return;
        System.out.println("adjust> trackEvent " + event.getEventToken()
                + (event.currency == null ? "" : " " + event.revenue + " " + event.currency));
        if (config.onEventTrackingSucceededListener != null) {
            AdjustEventSuccess success = new AdjustEventSuccess();
            success.eventToken = event.getEventToken();
            success.adid = adid;
            success.message = "Event tracked";
            config.onEventTrackingSucceededListener.onEventTrackingSucceeded(success);
        }
    }

    public static void addGlobalCallbackParameter(String key, String value) {
        System.out.println("adjust> addGlobalCallbackParameter " + key + " " + value);
    }

    public static void addGlobalPartnerParameter(String key, String value) {
        System.out.println("adjust> addGlobalPartnerParameter " + key + " " + value);
    }
}
