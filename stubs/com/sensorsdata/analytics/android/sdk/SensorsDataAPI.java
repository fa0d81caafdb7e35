// Stand-in for the SensorsData analytics SDK
// (com.sensorsdata.analytics.android:SensorsAnalyticsSDK), an ad and measurement service. It keeps
// the ids, super properties and user profile in memory and prints every tracked event (with the
// super properties merged in: `sensorsdata> track ...`); nothing is sent anywhere. Before
// startWithConfigOptions the shared instance records nothing, as the SDK does when not started.
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SensorsDataAPI {
    private static final String TAG = "SensorsDataAPI";
    private static final SensorsDataAPI instance = new SensorsDataAPI();

    public enum AutoTrackEventType {
        APP_START, APP_END
    }

    /**
     * Only track checks this flag: super properties, profile values and timers are stored even
     * before start, whereas the SDK's unstarted shared instance ignores these calls.
     */
    private boolean started;
    private SAConfigOptions options;
    private String anonymousId = "";
    private String loginId;
    private final JSONObject superProperties = new JSONObject();
    private final JSONObject profile = new JSONObject();
    private final Map<String, Long> timers = new HashMap<>();
    private Context context;

    public static void startWithConfigOptions(Context context, SAConfigOptions options) {
        instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        instance.options = options;
        SharedPreferences sp = instance.context.getSharedPreferences("sensorsdata_standin", Context.MODE_PRIVATE);
        String id = sp.getString("anonymous_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("anonymous_id", id).apply();
        }
        instance.anonymousId = id;
        instance.loginId = sp.getString("login_id", null);
        instance.started = true;
    }

    public static SensorsDataAPI sharedInstance() {
        return instance;
    }

    /** The SDK's own app start and end events; the stand-in tracks only what it is given. */
    public void enableAutoTrack(List<AutoTrackEventType> eventTypeList) {
    }

    /**
     * The printed event carries only the super properties and the given properties, whereas the
     * SDK also adds preset properties such as $os and $model to each event.
     */
    public void track(String eventName, JSONObject properties) {
        if (!started) return;
        JSONObject merged = new JSONObject();
        try {
            copy(superProperties, merged);
            copy(properties, merged);
            Long start = timers.remove(eventName);
            if (start != null) {
                merged.put("event_duration", (System.currentTimeMillis() - start) / 1000.0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("sensorsdata> track " + eventName + " " + merged);
        if (options != null && options.enableLog) {
            Log.i(TAG, "track " + eventName + " " + merged);
        }
    }

    public void trackTimerStart(String eventName) {
        timers.put(eventName, System.currentTimeMillis());
    }

    /**
     * Each call tracks $AppInstall again here, whereas the SDK sends the install event only once
     * per device.
     */
    public void trackAppInstall() {
        track("$AppInstall", null);
    }

    public void login(String loginId) {
        this.loginId = loginId;
        if (context != null) {
            context.getSharedPreferences("sensorsdata_standin", Context.MODE_PRIVATE).edit().putString("login_id", loginId).apply();
        }
    }

    public void logout() {
        login(null);
    }

    public String getAnonymousId() {
        return anonymousId;
    }

    public String getLoginId() {
        return loginId;
    }

    public String getDistinctId() {
        return loginId != null ? loginId : anonymousId;
    }

    /**
     * Holds only these keys, fewer than the SDK's preset properties, which also include items such
     * as $app_version and $lib.
     */
    public JSONObject getPresetProperties() {
        JSONObject preset = new JSONObject();
        try {
            preset.put("$os", "Android");
            preset.put("$os_version", Build.VERSION.RELEASE);
            preset.put("$device_id", anonymousId);
            preset.put("$manufacturer", Build.MANUFACTURER);
            preset.put("$model", Build.MODEL);
            preset.put("$timezone_offset", -java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000);
            if (context != null) {
                preset.put("$app_id", context.getPackageName());
                preset.put("$screen_width", context.getResources().getDisplayMetrics().widthPixels);
                preset.put("$screen_height", context.getResources().getDisplayMetrics().heightPixels);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return preset;
    }

    public void registerSuperProperties(JSONObject properties) {
        try {
            copy(properties, superProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void profileSet(JSONObject properties) {
        try {
            copy(properties, profile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void profileSetOnce(JSONObject properties) {
        if (properties == null) return;
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!profile.has(key)) {
                try {
                    profile.put(key, properties.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void profileIncrement(Map<String, ? extends Number> properties) {
        for (Map.Entry<String, ? extends Number> entry : properties.entrySet()) {
            double old = profile.optDouble(entry.getKey(), 0);
            try {
                profile.put(entry.getKey(), old + entry.getValue().doubleValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void profileUnset(String property) {
        profile.remove(property);
    }

    public void profileDelete() {
        Iterator<String> keys = profile.keys();
        List<String> all = new ArrayList<>();
        while (keys.hasNext()) all.add(keys.next());
        for (String key : all) profile.remove(key);
    }

    private static void copy(JSONObject from, JSONObject to) throws JSONException {
        if (from == null) return;
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            to.put(key, from.get(key));
        }
    }
}
