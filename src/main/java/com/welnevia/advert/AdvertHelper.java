/*
 * Static helpers for the advert layer. initSensorsData, initFacebookEvent and initFirebase each
 * return a configured analytics client, or null when its configuration is absent, and
 * initSensorsData builds its server URL from the app_config.json asset. getCommonParams builds a
 * shared query string of app, device and channel fields. pushFCMToken, sendAdjust and deviceLaunch
 * use that string as the base arguments of their POST requests to a backend host chosen by the dev
 * flag. requestNotifyPermission asks for the notification permission on newer Android versions.
 */
package com.welnevia.advert;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.selteto.common.AppConfig;
import com.selteto.common.helper.DeviceHelper;
import com.selteto.common.helper.JSONHelper;
import com.selteto.common.model.DeviceInfo;
import com.selteto.common.net.HttpBuilder;
import com.selteto.common.net.HttpCallback;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AdvertHelper {
    private static final String TAG = "AdvertHelper";

    /**
     * init and config sensorsdata
     */
    public static SensorsDataAPI initSensorsData(Context context) {
        // An empty URL, from a missing endpoint or an unreadable asset, skips setup and returns
        // null.
        String saServerUrl = buildClklogServerUrl(context);
        if (!TextUtils.isEmpty(saServerUrl)) {
            try {
                SAConfigOptions saConfigOptions = new SAConfigOptions(saServerUrl);
                if (AppConfig.getInstance().isLogDebug()) {
                    saConfigOptions.enableLog(true);
                }
                SensorsDataAPI.startWithConfigOptions(context, saConfigOptions);
                SensorsDataAPI sensorsDataAPI = SensorsDataAPI.sharedInstance();
                // Only app start and app end are auto-tracked.
                List<SensorsDataAPI.AutoTrackEventType> eventTypeList = new ArrayList<>();
                eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_START);
                eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_END);
                // 打开自动采集
                sensorsDataAPI.enableAutoTrack(eventTypeList);
                return sensorsDataAPI;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads clklog_endpoint, clklog_project and clklog_token; project and token become query
     * parameters, the first one present taking "?" and the second "&". Endpoint E, project p and
     * token t give "E?project=p&token=t"; with only a token the result is "E?token=t"; an empty
     * endpoint gives "".
     */
    private static String buildClklogServerUrl(Context context) {
        String endpoint = "";
        String project = "";
        String token = "";
        try (InputStream inputStream = context.getAssets().open("app_config.json");
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))
        ) {
            StringBuilder jsonString = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                jsonString.append(line);
            }
            JSONObject jsonObject = new JSONObject(jsonString.toString());
            endpoint = jsonObject.optString("clklog_endpoint", "");
            project = jsonObject.optString("clklog_project", "");
            token = jsonObject.optString("clklog_token", "");
        } catch (Exception e) {
            Log.e(TAG, "read clklog config failed", e);
        }
        if (TextUtils.isEmpty(endpoint)) {
            return "";
        }
        StringBuilder url = new StringBuilder(endpoint);
        boolean hasQuery = false;
        if (!TextUtils.isEmpty(project)) {
            url.append("?project=").append(project);
            hasQuery = true;
        }
        if (!TextUtils.isEmpty(token)) {
            url.append(hasQuery ? "&token=" : "?token=").append(token);
        }
        return url.toString();
    }

    /**
     * Acts only on API 33 and above, where POST_NOTIFICATIONS is a runtime permission, and only
     * when it is not yet granted. The outcome comes back to the activity's
     * onRequestPermissionsResult with request code 111.
     */
    public static void requestNotifyPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        111
                );
            }
        }
    }

    /**
     * init facebook event tracking,
     * please init facebook sdk first
     */
    public static AppEventsLogger initFacebookEvent(Context context) {
        // Returns null when no Facebook app id is configured; debug logging of app events is
        // turned on only when log debug is set.
        if (!TextUtils.isEmpty(AppConfig.getInstance().getFacebookAppId())) {
            AppEventsLogger eventsLogger = AppEventsLogger.newLogger(context);
            if (AppConfig.getInstance().isLogDebug()) {
                FacebookSdk.setIsDebugEnabled(true);
                FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
            }
            return eventsLogger;
        }
        return null;
    }

    /**
     * Returns null when the Firebase app id is empty.
     */
    public static FirebaseAnalytics initFirebase(Context context) {
        if (!AppConfig.getInstance().getFireBaseAppId().equals("")) {
            return FirebaseAnalytics.getInstance(context);
        }
        return null;
    }

    /**
     * The base URL is the configured bamboo URL, falling back to the dev or production host chosen
     * by the dev flag; the response is ignored on both success and failure.
     */
    public static void pushFCMToken(String token, String openId){
        String url = AppConfig.getInstance().getBambooUrl();
        if(TextUtils.isEmpty(url)){
            if(AppConfig.getInstance().getIsDev()){
                url = "https://api-test.sdkvendor.example";
            }else{
                url = "https://api.sdkvendor.example";
            }

        }

        HttpBuilder.newBuilder()
                .setUrl(url+"/pushToken/set")
                .setArgs(getCommonParams())
                .putArgs("token", token)
                .putArgs("open_id", openId)
                .doPost(new HttpCallback() {
                    @Override
                    public void onSuccess(String body) {

                    }

                    @Override
                    public void onFail(int code, String error) {

                    }
                })
                .callHttp();
    }

    /**
     * Built as key=value pairs joined by "&", with values appended as given. The channel "m4399"
     * is sent as "4399", and sdk_version is fixed. open_id is added only when non-empty, and
     * user_id only when non-zero.
     */
    public static String getCommonParams() {

        String sdkChannel = DeviceInfo.getSdkChannel();
        if("m4399".equals(sdkChannel)){
            sdkChannel = "4399";
        }
        String appId = DeviceInfo.getAppId();
        StringBuilder params = new StringBuilder();
        params.append("app_id=").append(appId)
                .append("&sdk_channel=").append(sdkChannel)
                .append("&device_id=").append(DeviceInfo.getDeviceId())
                .append("&agent=").append(DeviceInfo.getAgent())
                .append("&sdk_version=")
                .append("1.0.551")
                .append("&device_type=")
                .append(DeviceInfo.getDeviceType())
                .append("&source_channel=")
                .append(AppConfig.getInstance().getSourceChannel())
                .append("&media_source=")
                .append(AppConfig.getInstance().getMediaSource())
                .append("&ad_position=")
                .append(AppConfig.getInstance().getAdPosition());
        if (!TextUtils.isEmpty(DeviceInfo.getOpenId())) {
            params.append("&open_id=").append(DeviceInfo.getOpenId());
        }
        if (DeviceInfo.getUserId() != 0) {
            params.append("&user_id=").append(DeviceInfo.getUserId());
        }
        return params.toString();
    }

    /**
     * Unlike pushFCMToken, this takes its host only from getUrl and ignores the configured bamboo
     * URL. The system http.agent property is URL-encoded before sending, and the response is
     * ignored.
     */
    public static void sendAdjust(String gaid, String adid) {
        HttpBuilder.newBuilder()
                .setUrl(AdvertHelper.getUrl() + "/device/save")
                .setArgs(AdvertHelper.getCommonParams())
                .putArgs("adid", adid)
                .putArgs("gaid", gaid)
                .putArgs("user_agent", Uri.encode(System.getProperty("http.agent")))
                .doPost(new HttpCallback() {
                    @Override
                    public void onSuccess(String body) {
                    }

                    @Override
                    public void onFail(int code, String error) {
                    }
                })
                .callHttp();
    }

    /**
     * The dev flag selects the test host, otherwise the production host.
     */
    public static String getUrl() {
        return AppConfig.getInstance().getIsDev()?
                "https://api-test.sdkvendor.example":
                "https://api.sdkvendor.example";
    }


    /**
     * oaid, model and board are sent as one JSON string in "properties". device_id, device_type
     * and app_id are sent again on top of the common parameters, with app_id read from AppConfig
     * rather than DeviceInfo. The caller's callback receives the result.
     */
    public static void deviceLaunch(String taDistinctId, HttpCallback callback) {
        JSONHelper properties = new JSONHelper();
        properties.put("oaid", DeviceInfo.getOaid());
        properties.put("model", DeviceHelper.getDeviceModel());
        properties.put("board", DeviceHelper.getBoard());

        HttpBuilder.newBuilder()
                .setUrl(AdvertHelper.getUrl() + "/ta/device/launch")
                .setArgs(AdvertHelper.getCommonParams())
                .putArgs("device_id", DeviceInfo.getDeviceId())
                .putArgs("device_type", "android")
                .putArgs("app_id", AppConfig.getInstance().getAppId())
                .putArgs("distinct_id", taDistinctId)
                .putArgs("properties", properties.toString())
                .doPost(callback)
                .callHttp();
    }


}
