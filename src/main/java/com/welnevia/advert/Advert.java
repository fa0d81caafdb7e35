/*
 * Fans analytics and advertising events out from one facade: most tracked events go to the
 * SensorsData analytics instance and to every advert in advertList, and when a taEvent case maps a
 * name they also go to Facebook App Events, Firebase Analytics and AdjustAdvert. Calls must come
 * in lifecycle order: attachBaseContext fills advertList, applicationCreate sets up analytics and
 * Adjust, and acceptAgreement stores appContext, which the first-install, cross-day and retention
 * logic need before they do anything. taEvent also sends a deferred first-install report, replays
 * remembered events on the first event in the 00 hour of a new day, and counts login days per open
 * id to fire retention events. SharedPreferences keep the one-time flags across launches.
 */
package com.welnevia.advert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.welnevia.AdvertInterface;
import com.welnevia.listener.AdvertListener;
import com.welnevia.listener.WelneViaListener;
import com.welnevia.listener.FCMNotificationListener;
import com.welnevia.model.BBPresetProperties;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonIOException;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.selteto.common.AppConfig;
import com.selteto.common.BambooTask;
import com.selteto.common.Common;
import com.selteto.common.helper.DeviceHelper;
import com.selteto.common.helper.JSONHelper;
import com.selteto.common.helper.PackageHelper;
import com.selteto.common.helper.SPHelper;
import com.selteto.common.helper.TimeHelper;
import com.selteto.common.model.DeviceInfo;
import com.selteto.common.net.HttpCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Advert implements AdvertInterface {
    public static final String MODULE = "AdvertOverseas";
    /**
     * FCM token waiting for a logged-in open id; taLogin pushes it and then clears it so it is
     * sent once.
     */
    static String mFCMToken;
    /**
     * Static, so setFCMNotificationListener and getBambooNotification always work on the same
     * instance.
     */
    private static BambooNotification mBambooNotification = new BambooNotification();
    /**
     * Static so the advertising-id task queued in acceptAgreement can report through it; assigned
     * in applicationCreate.
     */
    public static AdvertListener advertListener;
    private final String TAG = "advert";
    private AdjustAdvert adjustAdvert;
    private FirebaseAnalytics firebaseInstance;
    private AppEventsLogger facebookInstance = null;
    private Context appContext = null;
    private String googleAdvertId;
    /**
     * Events remembered by sendCrossEvent, keyed by event name; each key keeps only its latest
     * payload, and crossDayEvent replays them on a day change.
     */
    private HashMap<String, JSONObject> eventMap = new HashMap<>();
    private boolean isCLoseAfPurchase = false;
    /**
     * Date string, in timeZone, of the last day mark; written by setCrossDay and crossDayEvent and
     * compared against today to detect a day change.
     */
    private String curEventDay;
    private String mediaSource = "";
    private String adPosition = "";
    private TimeZone timeZone;
    private String taDistinctId = "";
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Attempt counter for sendAdjustId; it starts at 1, so the 20th empty adid result ends the
     * polling.
     */
    private int sendAdjustCount = 1;
    /**
     * Filled only in attachBaseContext; each forwarding loop below does nothing while it is empty.
     */
    private final ArrayList<DefaultAdvertInterface> advertList = new ArrayList<>(1);
    private SensorsDataAPI taInstance = null;
    /**
     * True only inside the try blocks of sendFirstEvent and flushPendingFirstEventIfNeeded; the
     * finally blocks reset it so an exception cannot leave flushing disabled.
     */
    private boolean isFlushingPendingFirstEvent = false;


    public Advert() {
    }

    /**
     * Must run before applicationCreate for AFAdvert to receive the later lifecycle calls; with an
     * empty dev key the list stays empty.
     */
    @Override
    public void attachBaseContext(Context base) {
        if (!AppConfig.getInstance().getAppsflyerDevKey().isEmpty()) {
            advertList.add(new AFAdvert());
        }
    }


    @Override
    public void applicationCreate(Context app, AdvertListener advertListener) {
        // Stores the listener statically, creates the analytics instance and publishes its ids to
        // DeviceInfo; taDistinctId stays "" if analytics init returns null.
        Advert.advertListener = advertListener;
        taInstance = AdvertHelper.initSensorsData(app);
        if (null != taInstance) {
            DeviceInfo.setDeviceIds(taInstance.getAnonymousId(), taInstance.getDistinctId());
            taDistinctId = taInstance.getDistinctId();
        }
        Common.get().acceptAgreement();

        // AdjustAdvert exists only when an Adjust token is configured, so every later Adjust call
        // is null-guarded; it is seeded with the analytics distinct_id as a super property.
        if (!TextUtils.isEmpty(AppConfig.getInstance().getAdjustToken())) {
            adjustAdvert = new AdjustAdvert();
            adjustAdvert.advert = this;
            JSONHelper jsonHelper = new JSONHelper();
            jsonHelper.put("distinct_id", taDistinctId);
            adjustAdvert.setSuperProperties(jsonHelper.jsonObject());
            adjustAdvert.applicationCreate(app, advertListener);
        }
        for (DefaultAdvertInterface advert : advertList) {
            advert.applicationCreate(app, advertListener);
        }

    }

    @Override
    public void init(Context activity, WelneViaListener<Void> listener) {
        if (adjustAdvert != null) adjustAdvert.init(activity, listener);
        for (DefaultAdvertInterface advert : advertList) {
            advert.init(activity, listener);
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        if (adjustAdvert != null) adjustAdvert.onNewIntent(activity, intent);
        for (DefaultAdvertInterface advert : advertList) {
            advert.onNewIntent(activity, intent);
        }
    }


    //authorized
    @Override
    public void acceptAgreement(Activity activity, WelneViaListener<Void> listener) {
        Log.i(TAG, "advert init version:1.0.551");
        // appContext is first set here; setCrossDay, crossDayEvent, tickRetention and the pending
        // first-event flush all return early until it is.
        appContext = activity.getApplicationContext();
        Common.get().init(appContext);
        // Covers the case where applicationCreate did not run or its analytics init returned null.
        if (null == taInstance) {
            taInstance = AdvertHelper.initSensorsData(appContext);
            if (null != taInstance) {
                taDistinctId = taInstance.getDistinctId();
            }
        }

        AdvertHelper.requestNotifyPermission(activity);
        AppConfig.getInstance().getChannelFromLocal(appContext);
        String sourceChannel = AppConfig.getInstance().getSourceChannel();
        mediaSource = AppConfig.getInstance().getMediaSource();
        adPosition = AppConfig.getInstance().getAdPosition();

        JSONHelper jsonHelper = new JSONHelper();
        jsonHelper.put("source_channel", sourceChannel);
        jsonHelper.put("media_source", mediaSource);
        jsonHelper.put("ad_position", adPosition);

        // The time zone must be set before setCrossDay, which formats today's date in it.
        timeZone = TimeZone.getTimeZone(AppConfig.getInstance().getRenralixTimeZone());
        // Marks today as the event day so the first events of this session do not trigger a
        // cross-day replay.
        setCrossDay();
        if (null != taInstance) {
            DeviceInfo.setDeviceIds(taInstance.getAnonymousId(), taInstance.getDistinctId());
            taInstance.registerSuperProperties(jsonHelper.jsonObject());

            jsonHelper.put("ta_distinct_id", taDistinctId);
            DeviceInfo.setDeviceIds(taInstance.getAnonymousId(), taDistinctId);
        }
        // Runs after the analytics setup so the install report can go out now; if analytics is
        // still null it is stored as pending instead.
        sendFirstEvent(appContext);

        if (adjustAdvert != null) adjustAdvert.acceptAgreement(activity, listener);

        // If fetching the advertising id throws, googleAdvertId keeps its previous value (null on
        // a first run) and sendAdjustId still runs with it.
        BambooTask.addATask(() -> {
            try {
                googleAdvertId = AdvertisingIdClient.getAdvertisingIdInfo(appContext).getId();
                Log.i(TAG, "gaid: " + googleAdvertId);
                advertListener.onComplete("AdvertId", googleAdvertId);
                JSONHelper jsonHelper1 = new JSONHelper();
                jsonHelper1.put("gaid", googleAdvertId);
                taEvent("bamboo_gaid", jsonHelper1.jsonObject());
            } catch (Exception e) {
                e.printStackTrace();
            }

            sendAdjustId(googleAdvertId);
        });


        facebookInstance = AdvertHelper.initFacebookEvent(appContext);
        firebaseInstance = AdvertHelper.initFirebase(appContext);
        new AttributionGooglePlay().attribution(appContext.getApplicationContext(), this, advertListener);

        // The caller's listener completes before the extra adverts get acceptAgreement with that
        // same listener.
        listener.onComplete(null);
        for (DefaultAdvertInterface advert : advertList) {
            advert.acceptAgreement(activity, listener);
        }
    }

    //ga upload adjust id
    private void sendAdjustId(String gaId) {
        // The done flag is saved only when both ids are non-empty, so a send with an empty adid or
        // a missing gaid is repeated on the next acceptAgreement.
        if (SPHelper.get("send_aid_done", false)) {
            return;
        }
        // Polls Adjust once a second; each empty adid raises sendAdjustCount and reschedules, so
        // with the count starting at 1 the 20th empty result sends an empty adid and stops.
        mHandler.postDelayed(() -> Adjust.getAdid(adjustId -> {
            Log.i(TAG, "adid: " + adjustId);
            if (TextUtils.isEmpty(adjustId)) {
                if (sendAdjustCount >= 20) {
                    AdvertHelper.sendAdjust(gaId, "");
                } else {
                    sendAdjustCount++;
                    sendAdjustId(gaId);
                }
            } else {
                if (!adjustId.isEmpty() && null != gaId && !gaId.isEmpty()) {
                    SPHelper.save("send_aid_done", true);
                }
                AdvertHelper.sendAdjust(gaId, adjustId);
            }
        }), 1000);
    }

    @Override
    public void setFCMNotificationListener(FCMNotificationListener fcmNotificationListener) {
        mBambooNotification.setFCMNotificationListener(fcmNotificationListener);
    }

    public static BambooNotification getBambooNotification() {
        return mBambooNotification;
    }

    @Override
    public void timeEvent(String eventName) {
        if (taInstance != null) {
            taInstance.trackTimerStart(eventName);
        }
    }

    @Override
    public void taLogin(String openId) {
        if (null != taInstance) {
            taInstance.login(openId);
            // The login account id is also passed to Adjust as a super property.
            if (null != adjustAdvert) {
                try {
                    JSONHelper jsonHelper = new JSONHelper();
                    jsonHelper.put("ta_account_id", openId);
                    adjustAdvert.setSuperProperties(jsonHelper.jsonObject());
                } catch (JsonIOException e) {
                    e.printStackTrace();
                }
            }

        }

        // The token stays held until an open id is known, so a token that arrived before login is
        // sent here.
        String adId = DeviceInfo.getOpenId();
        if (null != adId && null != mFCMToken) {
            AdvertHelper.pushFCMToken(mFCMToken, adId);
            mFCMToken = null;
        }
        for (DefaultAdvertInterface advert : advertList) {
            advert.taLogin(openId);
        }
    }

    @Override
    public void taLogout() {
        if (null != taInstance) {
            taInstance.logout();
        }
        for (DefaultAdvertInterface advert : advertList) {
            advert.taLogout();
        }
    }

    @Override
    public BBPresetProperties getBBPresetProperties() {
        // With no analytics instance or no preset JSON, the object keeps only its class defaults.
        BBPresetProperties bbPresetProperties = new BBPresetProperties();
        if (null != taInstance) {
            JSONObject jsonObject = taInstance.getPresetProperties();
            if (null != jsonObject) {
                bbPresetProperties.os = jsonObject.optString("$os", "Android");
                bbPresetProperties.os_version = jsonObject.optString("$os_version", "");
                bbPresetProperties.device_id = jsonObject.optString("$device_id", "");
                bbPresetProperties.carrier = jsonObject.optString("$carrier", "");
                bbPresetProperties.network_type = jsonObject.optString("$network_type", "");
                // The preset offset is in minutes and is converted to hours; the 480 default gives
                // 8.0.
                bbPresetProperties.zone_offset = jsonObject.optDouble("$timezone_offset", 480) / 60.0;
                bbPresetProperties.distinct_id = taInstance.getDistinctId();
                bbPresetProperties.bundle_id = jsonObject.optString("$app_id", "");
                bbPresetProperties.app_version = jsonObject.optString("$app_version", "");
                bbPresetProperties.system_language = "";
                bbPresetProperties.manufacture = jsonObject.optString("$manufacturer", "");
                bbPresetProperties.device_model = jsonObject.optString("$model", "");
                bbPresetProperties.screen_width = jsonObject.optInt("$screen_width", 0);
                bbPresetProperties.screen_height = jsonObject.optInt("$screen_height", 0);
                bbPresetProperties.is_simulator = DeviceHelper.isSimulator(DeviceHelper.getCpuName()) ? 1 : 0;
                bbPresetProperties.device_level = DeviceHelper.judgeDeviceLevel();
                bbPresetProperties.total_space = DeviceHelper.queryStorage().totalSpace;
                bbPresetProperties.total_memory = DeviceHelper.getTotalMemory();
                bbPresetProperties.refresh_rate = DeviceHelper.getRefreshRate();
                bbPresetProperties.app_version_code = PackageHelper.getAppVersionCode();
                bbPresetProperties.cpu_name = DeviceHelper.getCpuName();
            }
        }
        return bbPresetProperties;
    }

    @Override
    public void setSuperProperties(JSONObject property) {
        if (null != taInstance) {
            taInstance.registerSuperProperties(property);
        }
    }

    @Override
    public void taUserAdd(JSONObject property) {
        if (null != taInstance) {
            // Analytics increments need numbers, so toNumberMap drops keys whose values are not
            // numeric.
            taInstance.profileIncrement(toNumberMap(property));
        }
    }

    @Override
    public void taUserUnSet(String... property) {
        if (null != taInstance && null != property) {
            for (String p : property) {
                taInstance.profileUnset(p);
            }
        }
    }

    @Override
    public void taUserSet(JSONObject property) {
        if (null != taInstance) {
            taInstance.profileSet(property);
        }
    }

    @Override
    public void taDeviceSet(JSONObject property) {
        if (null != taInstance) {
            taInstance.profileSet(property);
        }
    }

    @Override
    public void taUserDelete() {
        if (null != taInstance) {
            taInstance.profileDelete();
        }
    }

    @Override
    public void taUserSetOnce(JSONObject jsonObject) {
        if (null != taInstance) {
            taInstance.profileSetOnce(jsonObject);
        }
    }

    @Override
    public void taEvent(String event, JSONObject jsonObject) {
        // Public events always run the cross-day check; internal replays use the three-argument
        // form with enableCross false.
        taEvent(event, jsonObject, true);
    }

    @Override
    public void taCalibrateTime(long time) {}

    public void taEvent(String event, JSONObject jsonObject, boolean enableCross) {
        String fbEventName = "";
        String firebaseEvent = "";
        String adjustEvent = "";
        Bundle bundle = null;
        // Every event first flushes a pending first-install report, then the switch chooses the
        // Facebook, Firebase and Adjust names; a name left empty means that network does not get
        // the event.
        if (event.equals("")) {
            return;
        }
        flushPendingFirstEventIfNeeded();
        if (enableCross) sendCrossEvent(event, jsonObject);
        switch (event) {
            case "bamboo_account_register": {
                fbEventName = "fb_mobile_complete_registration";
                adjustEvent = event;
                firebaseEvent = "complete_registration";
                bundle = new Bundle();
                bundle.putString("open_id", jsonObject.optString("open_id", ""));
                break;
            }
            case "bamboo_login_success": {
                fbEventName = "fb_account_login";
                adjustEvent = event;
                firebaseEvent = "login";
                bundle = new Bundle();
                String open_id = jsonObject.optString("open_id", "");
                bundle.putString("open_id", open_id);
                tickRetention(open_id);
                break;
            }
            // No Firebase name is set, so purchases reach Facebook and Adjust but not Firebase.
            case "bamboo_pay_success": {
                fbEventName = "fb_mobile_purchase";
                adjustEvent = event;
                String order_id = "";
                String currency = "";
                String item_id = "";
                int money = 0;
                try {
                    // Keys are read in this order and the first missing one stops the rest; if
                    // money is absent, item_id is kept, money stays 0, and currency and order_id
                    // stay "".
                    item_id = jsonObject.getString("item_id");
                    money = jsonObject.getInt("money");
                    currency = jsonObject.getString("currency");
                    order_id = jsonObject.getString("order_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bundle = new Bundle();
                bundle.putString("fb_content_id", item_id);
                bundle.putString("fb_currency", currency);
                bundle.putDouble("_valueToSum", money);

                // The flag is saved before the nested call. That call goes to the default case, so
                // the first-purchase event reaches only analytics and advertList, and it is
                // tracked before this purchase event.
                boolean pay_first_once = SPHelper.get("pay_first", false);
                if (!pay_first_once) {//first successful transaction
                    SPHelper.save("pay_first", true);
                    taEvent("bamboo_pay_first_success", jsonObject, false);
                }
                break;
            }

            case "bamboo_role_create": {
                fbEventName = event;
                firebaseEvent = event;
                adjustEvent = event;
                String role_id = jsonObject.optString("role_id", "");
                String server_id = jsonObject.optString("server_id", "");
                JSONHelper jsonHelper = new JSONHelper();
                jsonHelper.put("role_id", role_id);
                jsonHelper.put("server_id", server_id);
                jsonHelper.put("role_create_time", jsonObject.optString("role_create_time"));
                // Profile values set once keep the first role's ids and creation time;
                // deviceLaunch(true) also stores the launch order on the profile.
                taUserSetOnce(jsonHelper.jsonObject());
                bundle = new Bundle();
                bundle.putString("role_id", role_id);
                bundle.putString("server_id", server_id);
                deviceLaunch(true);
                break;
            }
            case "bamboo_role_enter": {
                fbEventName = event;
                firebaseEvent = event;
                adjustEvent = event;
                String role_id = jsonObject.optString("role_id", "");
                String server_id = jsonObject.optString("server_id", "");
                bundle = new Bundle();
                bundle.putString("role_id", role_id);
                bundle.putString("server_id", server_id);
                // The profile also gets the channel values captured in acceptAgreement and a fixed
                // os value, all set only once.
                JSONHelper jsonHelper = new JSONHelper();
                jsonHelper.put("server_id", server_id);


                jsonHelper.put("ba_media_source", mediaSource);
                jsonHelper.put("ba_ad_position", adPosition);

                jsonHelper.put("ba_os", "Android");
                taUserSetOnce(jsonHelper.jsonObject());
                break;
            }

            case "bamboo_role_upgrade": {

                String role_id = "";
                String server_id = "";
                String role_level = "";
                try {
                    role_id = jsonObject.getString("role_id");
                    server_id = jsonObject.getString("server_id");
                    role_level = jsonObject.getString("role_level");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A missing or non-numeric level parses to 0; levels 1 to 8 map, so "5" gives
                // bamboo_role_upgrade_lv5, while "9", "0" or "abc" leave all three names empty.
                // The bundle stays null either way.
                int levelInt;
                try {
                    levelInt = Integer.parseInt(role_level);
                } catch (NumberFormatException e) {
                    levelInt = 0;
                }
                if (levelInt <= 8 && levelInt > 0) {
                    fbEventName = event + "_lv" + role_level;
                    firebaseEvent = event + "_lv" + role_level;
                    adjustEvent = event + "_lv" + role_level;
                }
                break;
            }

            // Fired by tickRetention when a login reaches day 2, 3 or 7.
            case "retention2":
            case "retention3":
            case "retention7": {
                bundle = new Bundle();
                bundle.putString("open_id", jsonObject.optString("open_id", ""));
                fbEventName = event;
                adjustEvent = event;
                firebaseEvent = event;
                break;
            }
            case "bamboo_addiction": {
                fbEventName = event;
                adjustEvent = event;
                firebaseEvent = event;
                break;
            }
            default: {
                // Other events reach the ad networks only with an ad_ or mass_ prefix, under their
                // own name and with a null bundle; the rest go only to analytics and advertList.
                if (event.startsWith("ad_") || event.startsWith("mass_")) {
                    fbEventName = event;
                    firebaseEvent = event;
                    adjustEvent = event;
                }
                break;
            }
        }
        if (event.startsWith("mass_")) {
            fbEventName = event;
            firebaseEvent = event;
            adjustEvent = event;
        }


        if (null != taInstance) {
            //ba_app_start is not tracked by the analytics instance
            if (!event.equals("ba_app_start")) taInstance.track(event, jsonObject);
        }

        for (DefaultAdvertInterface advert : advertList) {
            advert.taEvent(event, jsonObject);
        }

        // bundle may be null here for upgrade, addiction and prefixed events.
        if (!fbEventName.isEmpty() && null != facebookInstance) {
            facebookInstance.logEvent(fbEventName, bundle);
        }


        if (!firebaseEvent.isEmpty() && null != firebaseInstance) {
            firebaseInstance.logEvent(firebaseEvent, bundle);
        }

        if (!adjustEvent.isEmpty() && null != adjustAdvert) {
            // Adjust gets the original JSON payload, not the bundle used by Facebook and Firebase.
            adjustAdvert.taEvent(adjustEvent, jsonObject);
        }
    }

    private void tickRetention(String openId) {

        // incrementDay returns 0 when this open id was already counted today, so each retention
        // event fires at most once per day.
        if (appContext != null) {
            int days = incrementDay(appContext, openId);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("open_id", openId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (days == 2) {
                taEvent("retention2", jsonObject);
            } else if (days == 3) {
                taEvent("retention3", jsonObject);
            } else if (days == 7) {
                taEvent("retention7", jsonObject);
            }
        }
    }

    //important data sent to cross day
    private void sendCrossEvent(String event, JSONObject jsonObject) {
        // Login and role-enter payloads are remembered and reset the day mark; any other event
        // checks whether a new day has begun.
        if (event.equals("bamboo_account_login") || event.equals("bamboo_role_enter")) {
            eventMap.put(event, jsonObject);
            setCrossDay();
        } else {
            //data report come，need check date，maybe in next day，should combine event.
            crossDayEvent();
        }
    }

    //on the first event after midnight, resend the remembered events for the new day
    private void crossDayEvent() {
        // Three gates must all pass: the date differs from curEventDay, the hour is 00, and the
        // stored day differs; an event at 00:40 can replay, one at 01:05 cannot.
        if (null == appContext) {
            return;
        }

        String today = TimeHelper.getDateByTimeZone(timeZone);
        if (curEventDay.equals(today)) {
            return;
        }

        String hour = TimeHelper.getHourByTimeZone(timeZone);
        if (!hour.equals("00")) {
            return;
        }

        SharedPreferences shared = appContext.getSharedPreferences("cross_day", android.content.Context.MODE_PRIVATE);
        String saveDay = shared.getString("event_day", "");
        // The stored day stops a second replay once the day has been marked.
        if (saveDay.equals(today)) {
            return;
        }

        Log.d(TAG, "send cross data:" + today + " " + saveDay);

        for (Map.Entry<String, JSONObject> entry : eventMap.entrySet()) {
            // enableCross is false because curEventDay changes only after this loop; a replay that
            // ran the cross-day check again would pass the same gates and recurse.
            taEvent(entry.getKey(), entry.getValue(), false);
        }
        taEvent("ba_app_start", new JSONObject(), false);
        shared.edit().putString("event_day", today).apply();
        curEventDay = today;

    }

    //remember today as the current event day
    private void setCrossDay() {
        // Does nothing before acceptAgreement sets appContext, leaving curEventDay unset.
        if (null == appContext) {
            return;
        }
        SharedPreferences shared = appContext.getSharedPreferences("cross_day", android.content.Context.MODE_PRIVATE);
        String today = TimeHelper.getDateByTimeZone(timeZone);
        shared.edit().putString("event_day", today).apply();
        curEventDay = today;
    }

    private int incrementDay(Context context, String openId) {
        // Each open id has its own preferences file holding a day count and the start of the last
        // counted day.
        SharedPreferences shared = context.getSharedPreferences("login_day:" + openId, android.content.Context.MODE_PRIVATE);
        int dayZone = shared.getInt("day", 0);
        long dayTime = shared.getLong("time", 0);
        long timestamp = System.currentTimeMillis() / 1000;
        // Start of the current day with boundaries at midnight UTC+8; e.g. timestamp 921600 (16:00
        // UTC) gives (28800+921600) % 86400 = 0, so today is 921600.
        long today = timestamp - (28800 + timestamp) % (86400);
        boolean needSet = false;
        if (dayTime == 0) {
            // First login for this open id counts as day 1.
            dayZone = 1;
            dayTime = today;
            needSet = true;
        } else if (today != dayTime) {
            // Adds elapsed days, not logins: day 1 then a login the next day gives 2 and
            // retention2, while skipping a day gives 1+2 = 3 and retention3.
            dayZone += (today - dayTime) / 86400;
            dayTime = today;
            needSet = true;
        }
        if (needSet) {
            shared.edit().putInt("day", dayZone).apply();
            shared.edit().putLong("time", dayTime).apply();
            Log.d(TAG, "login day:" + dayZone + " time:" + dayTime);
            return dayZone;
        }
        // 0 when the day was already counted, which matches no retention case.
        return 0;
    }

    private void deviceLaunch(final boolean setUserOnce) {
        // The launch order is fetched from the server once and cached; a failed request stores
        // nothing, so the next call asks again.
        String deviceLaunch = SPHelper.get("bamboo_device_launch", "");
        if ("".equals(deviceLaunch)) {
            AdvertHelper.deviceLaunch(taDistinctId, new HttpCallback() {
                @Override
                public void onSuccess(String response) {
                    JSONHelper jsonObject = new JSONHelper(response);
                    // Expects the response shape data.bamboo_device_launch.
                    String order = jsonObject.getJSONObject("data").getString("bamboo_device_launch");

                    SPHelper.save("bamboo_device_launch", order);
                    if (setUserOnce) {
                        JSONHelper eventJson = new JSONHelper();
                        eventJson.put("bamboo_device_launch", order);
                        taUserSetOnce(eventJson.jsonObject());
                    }
                }

                @Override
                public void onFail(int code, String message) {
                }
            });
        } else {
            if (setUserOnce) {
                JSONHelper jsonHelper = new JSONHelper();
                jsonHelper.put("bamboo_device_launch", deviceLaunch);
                taUserSetOnce(jsonHelper.jsonObject());
            }
        }
    }

    private void sendFirstEvent(Context context) {
        SharedPreferences shared = context.getSharedPreferences(PREF_FIRST_INSTALL, Context.MODE_PRIVATE);
        // The first-launch flag defaults to true, so a fresh install enters; after that only a
        // pending report enters.
        boolean first = shared.getBoolean(KEY_FIRST, true);
        boolean pendingFirstEvent = shared.getBoolean(KEY_PENDING_FIRST_EVENT, false);
        if (!first && !pendingFirstEvent) {
            return;
        }

        if (taInstance == null) {
            // Without analytics, first is turned into pending so flushPendingFirstEventIfNeeded
            // sends the report once analytics exists.
            shared.edit().putBoolean(KEY_FIRST, false).putBoolean(KEY_PENDING_FIRST_EVENT, true).apply();
            return;
        }

        // The flag keeps the nested taEvent calls from sending a pending report a second time.
        isFlushingPendingFirstEvent = true;
        try {
            taInstance.trackAppInstall();
            taEvent("bamboo_device_first", new JSONObject());
            taEvent("native_device_first_report", new JSONObject());
            taEvent("bamboo_device_add", new JSONObject());
            taEvent("native_device_add_report", new JSONObject());
            deviceLaunch(false);
        } finally {
            isFlushingPendingFirstEvent = false;
        }
        // Both flags are cleared only after the reports were sent without an exception.
        shared.edit()
                .putBoolean(KEY_FIRST, false)
                .putBoolean(KEY_PENDING_FIRST_EVENT, false)
                .apply();
    }

    private void flushPendingFirstEventIfNeeded() {
        // Called at the start of every taEvent; it acts only when analytics now exists and a
        // report was deferred by sendFirstEvent.
        if (appContext == null || taInstance == null || isFlushingPendingFirstEvent) {
            return;
        }

        SharedPreferences shared = appContext.getSharedPreferences(PREF_FIRST_INSTALL, Context.MODE_PRIVATE);
        if (!shared.getBoolean(KEY_PENDING_FIRST_EVENT, false)) {
            return;
        }

        isFlushingPendingFirstEvent = true;
        try {
            taInstance.trackAppInstall();
            taEvent("bamboo_device_first", new JSONObject(), false);
            taEvent("native_device_first_report", new JSONObject(), false);
            taEvent("bamboo_device_add", new JSONObject(), false);
            taEvent("native_device_add_report", new JSONObject(), false);
            deviceLaunch(false);
            // Pending is cleared inside the try, so an exception leaves it set and the next event
            // retries.
            shared.edit().putBoolean(KEY_PENDING_FIRST_EVENT, false).apply();
        } finally {
            isFlushingPendingFirstEvent = false;
        }
    }

    private static Map<String, Number> toNumberMap(JSONObject jsonObject) {
        // Numbers are kept, numeric strings become Double and other values are dropped;
        // {"coins":5,"gems":"2.5","name":"x"} gives {coins=5, gems=2.5}, and null gives an empty
        // map.
        Map<String, Number> values = new HashMap<>();
        if (jsonObject == null) {
            return values;
        }
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.opt(key);
            if (value instanceof Number) {
                values.put(key, (Number) value);
            } else if (value instanceof String) {
                try {
                    values.put(key, Double.valueOf((String) value));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return values;
    }

    /**
     * Preference file and keys shared by sendFirstEvent and flushPendingFirstEventIfNeeded.
     */
    private static final String PREF_FIRST_INSTALL = "first_install";
    private static final String KEY_FIRST = "first";
    private static final String KEY_PENDING_FIRST_EVENT = "pending_first_event";
}
