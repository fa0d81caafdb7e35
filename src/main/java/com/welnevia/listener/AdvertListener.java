package com.welnevia.listener;

/**
 * Results of the advert/attribution modules: key is "AdvertId", "AppOpenAttribution", "DeepLink"
 * or "DeepLinkValue".
 */
public interface AdvertListener {
    void onComplete(String key, String value);
}
