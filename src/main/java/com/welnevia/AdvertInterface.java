/*
 * Contract an analytics and attribution module implements. Sdk.init calls init, then
 * setFCMNotificationListener, then acceptAgreement unless AppConfig awaits the agreement;
 * onNewIntent receives the game activity's new intents through WelneVia, and the ta-prefixed calls
 * carry login, user, device and event data.
 */
package com.welnevia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welnevia.listener.AdvertListener;
import com.welnevia.listener.FCMNotificationListener;
import com.welnevia.listener.WelneViaListener;
import com.welnevia.model.BBPresetProperties;

import org.json.JSONObject;

/**
 * Analytics and attribution adapter, loaded by Helper.LoadAdvertAdapter.
 */
public interface AdvertInterface {
    void attachBaseContext(Context base);

    void applicationCreate(Context app, AdvertListener advertListener);

    void init(Context activity, WelneViaListener<Void> listener);

    void onNewIntent(Activity activity, Intent intent);

    void acceptAgreement(Activity activity, WelneViaListener<Void> listener);

    void setFCMNotificationListener(FCMNotificationListener fcmNotificationListener);

    void timeEvent(String eventName);

    void taLogin(String openId);

    void taLogout();

    /**
     * DefaultAdvertInterface returns a new empty object here, so modules built on it never give
     * null.
     */
    BBPresetProperties getBBPresetProperties();

    void setSuperProperties(JSONObject property);

    void taUserAdd(JSONObject property);

    void taUserUnSet(String... property);

    void taUserSet(JSONObject property);

    void taDeviceSet(JSONObject property);

    void taUserDelete();

    void taUserSetOnce(JSONObject jsonObject);

    void taEvent(String event, JSONObject jsonObject);

    void taCalibrateTime(long time);
}
