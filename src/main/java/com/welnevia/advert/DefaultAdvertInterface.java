/*
 * No-op implementation of every AdvertInterface method, for modules to extend and override only
 * what they use. Each void method ignores its arguments and returns at once. init and
 * acceptAgreement never call their listeners, so a subclass that needs the completion must call it
 * itself. getBBPresetProperties is the one method with a result, a new empty BBPresetProperties on
 * each call, so callers never get null from this base.
 */
package com.welnevia.advert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welnevia.AdvertInterface;
import com.welnevia.listener.AdvertListener;
import com.welnevia.listener.FCMNotificationListener;
import com.welnevia.listener.WelneViaListener;
import com.welnevia.model.BBPresetProperties;

import org.json.JSONObject;

/**
 * An advert module that does nothing; each module overrides what it handles. init does not
 * complete the listener: a module that needs it calls it itself.
 */
public class DefaultAdvertInterface implements AdvertInterface {
    @Override
    public void attachBaseContext(Context base) {
    }

    @Override
    public void applicationCreate(Context app, AdvertListener advertListener) {
    }

    @Override
    public void init(Context activity, WelneViaListener<Void> listener) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void acceptAgreement(Activity activity, WelneViaListener<Void> listener) {
    }

    @Override
    public void setFCMNotificationListener(FCMNotificationListener fcmNotificationListener) {
    }

    @Override
    public void timeEvent(String eventName) {
    }

    @Override
    public void taLogin(String openId) {
    }

    @Override
    public void taLogout() {
    }

    @Override
    public BBPresetProperties getBBPresetProperties() {
        // A fresh object per call, so changes made to one result do not show in the next.
        return new BBPresetProperties();
    }

    @Override
    public void setSuperProperties(JSONObject property) {
    }

    @Override
    public void taUserAdd(JSONObject property) {
    }

    @Override
    public void taUserUnSet(String... property) {
    }

    @Override
    public void taUserSet(JSONObject property) {
    }

    @Override
    public void taDeviceSet(JSONObject property) {
    }

    @Override
    public void taUserDelete() {
    }

    @Override
    public void taUserSetOnce(JSONObject jsonObject) {
    }

    @Override
    public void taEvent(String event, JSONObject jsonObject) {
    }

    @Override
    public void taCalibrateTime(long time) {
    }
}
