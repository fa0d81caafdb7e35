/*
 * Connects the app to the AppsFlyer SDK and forwards what it reports to an AdvertListener as JSON
 * strings. applicationCreate initializes and starts the SDK, and registers a conversion listener
 * and a deep-link listener. Both listeners send raw results plus a normalized "DeepLinkValue"
 * payload through the notifyDeepLinkValue helpers. onNewIntent stamps a time before asking the SDK
 * to re-run deep linking, so the next onDeepLinking callback within ten seconds is tagged as
 * coming from a new intent. Sensors Analytics ids are passed to AppsFlyer for identity matching,
 * and taEvent maps internal event names onto AppsFlyer events.
 */
package com.welnevia.advert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.welnevia.listener.AdvertListener;
import com.welnevia.listener.WelneViaListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.selteto.common.AppConfig;
import com.selteto.common.helper.JSONHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AFAdvert extends DefaultAdvertInterface {
    private static final String TAG = "AFAdvert";
    private static final String SOURCE_ON_NEW_INTENT_DEEP_LINKING = "onNewIntentDeepLinking";
    private static final String SOURCE_ON_DEEP_LINKING = "onDeepLinking";
    /**
     * How long a mark set by onNewIntent still counts when onDeepLinking arrives;
     * consumeDeepLinkingSource compares elapsed wall-clock milliseconds against it.
     */
    private static final long RUNTIME_DEEP_LINK_WINDOW_MS = 10_000L;

    private Context context;
    /**
     * Time of the last onNewIntent deep-link request in epoch milliseconds, or 0 when none is
     * pending. It is read and reset only in the synchronized helpers.
     */
    private long runtimeDeepLinkingAtMs;


    @Override
    public void init(Context context, WelneViaListener<Void> listener) {
        super.init(context, listener);
        // No asynchronous work happens here, so completion is reported at once with a null result.
        listener.onComplete(null);
    }

    @Override
    public void applicationCreate(Context context, AdvertListener listener) {
        // Kept for taEvent, which passes it to logEvent, so applicationCreate has to run before
        // any event is logged.
        this.context = context;
        // Local copy captured by the anonymous SDK callbacks below, which report every result
        // through it.
        AdvertListener safeListener = listener;

        // 初始化 AppsFlyer
        String devKey = AppConfig.getInstance().getAppsflyerDevKey();

        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

            // Conversion data is only logged and never reaches the listener, so deep-link routing
            // depends on the app-open and deep-link callbacks alone.
            public void onConversionDataSuccess(Map<String, Object> data) {
                Log.d( TAG , "onConversionDataSuccess: "+ data);
                Log.i(TAG, "[google_ads_deeplink] ignore onConversionDataSuccess for deeplink routing");

            }

            public void onConversionDataFail(String error) {
                Log.d( TAG , "onConversionDataFail:" +error);
            }

            public void onAppOpenAttribution(Map<String, String> data) {
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    Log.d( TAG , "onAppOpenAttribution Key = " + key + ", Value = " + value);
                }
                // The listener may get two calls from one attribution: first a "DeepLinkValue" if
                // the map yields one, then the full map under "AppOpenAttribution".
                notifyDeepLinkValueFromMap(data, "onAppOpenAttribution", safeListener);
                JSONHelper param = new JSONHelper();
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    param.put(key, value);
                }
                // Tags the payload so the receiver can tell AppsFlyer data from other SDKs.
                param.put("sdk_source", "appsflyer");
                safeListener.onComplete("AppOpenAttribution", param.toString());
            }

            public void onAttributionFailure(String error) {
                Log.d( TAG, "onAttributionFailure:" +error);
            }
        };

        // The conversion listener is registered at init, before start below, so attribution
        // callbacks from the start request can reach it.
        AppsFlyerLib.getInstance().init(devKey, conversionListener, context);

        Log.e(TAG, "applicationCreate: "+ AppConfig.getInstance().isLogDebug());
        AppsFlyerLib.getInstance().setDebugLog(AppConfig.getInstance().isLogDebug());

        // DeepLinkListener 負責處理深層鏈接
        AppsFlyerLib.getInstance().subscribeForDeepLink(new DeepLinkListener() {
            @Override
            public void onDeepLinking(DeepLinkResult deepLinkResult) {
                try{
                    // Only FOUND produces a callback; NOT_FOUND and ERROR results are dropped
                    // silently.
                    if (deepLinkResult.getStatus() == DeepLinkResult.Status.FOUND) {
                        JSONObject result = new JSONObject();
                        result.put("status", 1);
                        if (deepLinkResult.getDeepLink() != null) {
                            JSONObject jsonObject = deepLinkResult.getDeepLink().getClickEvent();
                            Log.d( TAG , "onDeepLinking: "+jsonObject);
                            result.put("deepLinkData", jsonObject);
                            // The pending mark is consumed only when a deep link object exists. A
                            // FOUND result without one leaves the mark for a later callback.
                            String source = consumeDeepLinkingSource();
                            notifyDeepLinkValueFromJson(jsonObject, source, safeListener);
                        }
                        // "DeepLink" is always reported for FOUND with status 1, and deepLinkData
                        // is included only when the SDK supplied a deep link.
                        JSONObject param = new JSONObject();
                        param.put("sdk_source", "appsflyer");
                        param.put("deepLink", result);
                        safeListener.onComplete("DeepLink", param.toString());
                    }
                }catch (JSONException e){
                    // A JSON build failure is rethrown unchecked from inside the SDK callback
                    // rather than being reported to the listener.
                    throw new RuntimeException(e);
                }
            }
        });
        // The start outcome is only logged; the listener is not told whether launch succeeded.
        AppsFlyerLib.getInstance().start(context, devKey, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                //Launch success
            }
            @Override
            public void onError(int errorCode, String errorDesc) {
                Log.e(TAG, "AppsFlyer启动失败: " + errorCode + " "+ errorDesc);
            }
        });

        // Sends the Sensors distinct id to AppsFlyer both as extra data and as customer user id,
        // so records from the two services can be joined on it.
        Map<String, Object> map = new HashMap<>();
        String TA_DISTINCT_ID = "ta_distinct_id";
        map.put(TA_DISTINCT_ID, SensorsDataAPI.sharedInstance().getDistinctId());
        AppsFlyerLib.getInstance().setAdditionalData(map);
        AppsFlyerLib.getInstance().setCustomerUserId(SensorsDataAPI.sharedInstance().getDistinctId());
        String appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(context);

        JSONHelper afHelper = new JSONHelper();
        afHelper.put("appsflyer_id", appsFlyerUID);
        // Registering appsflyer_id as a super property makes Sensors attach it to every event it
        // sends after this call.
        SensorsDataAPI.sharedInstance().registerSuperProperties(afHelper.jsonObject());
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        if (activity == null || intent == null) {
            return;
        }
        Uri uri = intent.getData();
        Log.i(TAG, "[google_ads_deeplink] performOnDeepLinking onNewIntent data=" + uri);
        try {
            // The mark is set before the SDK call so the deep-link callback triggered by it finds
            // a fresh timestamp.
            markRuntimeDeepLinking();
            AppsFlyerLib.getInstance().performOnDeepLinking(intent, activity);
        } catch (Exception e) {
            // Clearing on failure stops a later, unrelated onDeepLinking from being tagged as
            // coming from this intent.
            clearRuntimeDeepLinking();
            Log.e(TAG, "[google_ads_deeplink] performOnDeepLinking failed", e);
        }
    }

    /**
     * The mark, clear and consume helpers all synchronize on this instance, so consume's
     * read-then-reset cannot interleave with a mark or clear.
     */
    private synchronized void markRuntimeDeepLinking() {
        runtimeDeepLinkingAtMs = System.currentTimeMillis();
    }

    private synchronized void clearRuntimeDeepLinking() {
        runtimeDeepLinkingAtMs = 0L;
    }

    /**
     * Resets the mark every time, so one onNewIntent tags at most one callback. For example, with
     * a mark at 1000 ms, a callback at 8000 ms gives 7000 ≤ 10000 and returns the new-intent
     * source. A callback at 12000 ms gives 11000 and returns the plain source, as does a mark of
     * 0.
     */
    private synchronized String consumeDeepLinkingSource() {
        long markedAt = runtimeDeepLinkingAtMs;
        runtimeDeepLinkingAtMs = 0L;
        if (markedAt > 0
                && System.currentTimeMillis() - markedAt <= RUNTIME_DEEP_LINK_WINDOW_MS) {
            return SOURCE_ON_NEW_INTENT_DEEP_LINKING;
        }
        return SOURCE_ON_DEEP_LINKING;
    }

    /**
     * A direct deep_link_value key wins over parsing a raw deep_link URL; a map with neither
     * produces no notification.
     */
    private void notifyDeepLinkValueFromMap(Map<?, ?> conversionData,
                                            String source,
                                            AdvertListener listener) {
        if (conversionData == null || conversionData.isEmpty()) {
            return;
        }

        Object directValue = conversionData.get("deep_link_value");
        if (directValue != null) {
            Object directSub1 = conversionData.get("deep_link_sub1");
            // String.valueOf can yield the text "null" here; notifyDeepLinkValue drops sub1 and
            // event id values equal to it.
            String sub1 = directSub1 == null ? "" : String.valueOf(directSub1);
            String eventId = getDeepLinkEventId(conversionData);
            notifyDeepLinkValue(String.valueOf(directValue), sub1, eventId, source, listener);
            return;
        }

        Object rawDeepLink = conversionData.get("deep_link");
        if (rawDeepLink != null) {
            notifyDeepLinkValueFromRawData(String.valueOf(rawDeepLink), source, listener);
        }
    }

    private void notifyDeepLinkValueFromJson(JSONObject jsonObject,
                                             String source,
                                             AdvertListener listener) {
        if (jsonObject == null) {
            return;
        }
        // optString gives "" when the key is absent, which sends control to the raw-text fallback
        // below.
        String deepLinkValue = jsonObject.optString("deep_link_value", "");
        if (!TextUtils.isEmpty(deepLinkValue)) {
            String deepLinkSub1 = jsonObject.optString("deep_link_sub1", "");
            String afTranId = jsonObject.optString("af_tranid", "");
            String deepLinkEventId = jsonObject.optString("deep_link_event_id", "");
            // af_tranid takes precedence; deep_link_event_id is used only when af_tranid is empty
            // or the text "null".
            String eventId = firstNotEmpty(afTranId, deepLinkEventId);
            notifyDeepLinkValue(deepLinkValue, deepLinkSub1, eventId, source, listener);
            return;
        }
        // The whole JSON text is scanned as if it were a query string, so a value is found only if
        // a "deep_link_value=" pair appears in that text.
        notifyDeepLinkValueFromRawData(jsonObject.toString(), source, listener);
    }

    private void notifyDeepLinkValueFromRawData(String rawData,
                                                String source,
                                                AdvertListener listener) {
        // Only the value can be recovered from raw data, so sub1 and event id are sent empty and
        // left out of the payload.
        String deepLinkValue = extractDeepLinkValue(rawData);
        notifyDeepLinkValue(deepLinkValue, source, listener);
    }

    private void notifyDeepLinkValue(String deepLinkValue,
                                     String deepLinkSub1,
                                     String deepLinkEventId,
                                     String source,
                                     AdvertListener listener) {
        // With no value or no listener, nothing is sent and the call returns silently.
        if (TextUtils.isEmpty(deepLinkValue) || listener == null) {
            return;
        }
        String normalizedDeepLinkValue = deepLinkValue.trim();
        // Drops the literal text "null" in any letter case, which can come from String.valueOf on
        // SDK values.
        if ("null".equalsIgnoreCase(normalizedDeepLinkValue)) {
            return;
        }
        JSONHelper param = new JSONHelper();
        param.put("deep_link_value", normalizedDeepLinkValue);
        param.put("deep_link_source", source);
        if (!TextUtils.isEmpty(deepLinkSub1) && !"null".equalsIgnoreCase(deepLinkSub1)) {
            param.put("deep_link_sub1", deepLinkSub1.trim());
        }
        if (!TextUtils.isEmpty(deepLinkEventId) && !"null".equalsIgnoreCase(deepLinkEventId)) {
            param.put("deep_link_event_id", deepLinkEventId.trim());
        }
        Log.i(TAG, "dispatchDeepLinkValue source=" + source
                + " value=" + normalizedDeepLinkValue
                + " sub1=" + deepLinkSub1
                + " eventId=" + deepLinkEventId);
        // Receivers read deep_link_value and deep_link_source, and read sub1 and event id only
        // when present.
        listener.onComplete("DeepLinkValue", param.toString());
    }

    private void notifyDeepLinkValue(String deepLinkValue, String source, AdvertListener listener) {
        notifyDeepLinkValue(deepLinkValue, "", "", source, listener);
    }

    /**
     * Returns af_tranid whenever that key holds a non-null value; otherwise returns
     * deep_link_event_id, or "" when both are missing.
     */
    private String getDeepLinkEventId(Map<?, ?> conversionData) {
        if (conversionData == null || conversionData.isEmpty()) {
            return "";
        }
        Object afTranId = conversionData.get("af_tranid");
        if (afTranId != null) {
            return String.valueOf(afTranId);
        }
        Object deepLinkEventId = conversionData.get("deep_link_event_id");
        return deepLinkEventId == null ? "" : String.valueOf(deepLinkEventId);
    }

    /**
     * Returns the first value that is neither empty nor "null", trimmed; for example ("", "null",
     * " abc ") gives "abc". It returns "" when none qualifies.
     */
    private String firstNotEmpty(String... values) {
        if (values == null) {
            return "";
        }
        for (String value : values) {
            if (!TextUtils.isEmpty(value) && !"null".equalsIgnoreCase(value)) {
                return value.trim();
            }
        }
        return "";
    }

    /**
     * Takes the text after the first '?' when something follows it, otherwise the whole string,
     * and looks for the first deep_link_value pair. For example "a=1&deep_link_value=shop%20item"
     * splits into two pairs, and the second decodes to "shop item".
     */
    private String extractDeepLinkValue(String rawData) {
        if (TextUtils.isEmpty(rawData)) {
            return null;
        }
        String query = rawData;
        int queryStart = rawData.indexOf('?');
        if (queryStart >= 0 && queryStart + 1 < rawData.length()) {
            query = rawData.substring(queryStart + 1);
        }
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            if (TextUtils.isEmpty(pair)) {
                continue;
            }
            // The limit of 2 keeps any '=' inside the value intact; pairs without '=' are skipped.
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length != 2) {
                continue;
            }
            String key = Uri.decode(keyValue[0]);
            if ("deep_link_value".equals(key)) {
                return Uri.decode(keyValue[1]);
            }
        }
        return null;
    }

    @Override
    public void taLogin(String accountId) {
        String TA_DISTINCT_ID = "ta_distinct_id";
        String TA_ACCOUNT_ID = "ta_account_id";
        Map<String, Object> map = new HashMap<>();
        // Sends both the Sensors login id and distinct id as extra data, while the customer user
        // id stays the distinct id.
        map.put(TA_ACCOUNT_ID, SensorsDataAPI.sharedInstance().getLoginId());
        map.put(TA_DISTINCT_ID, SensorsDataAPI.sharedInstance().getDistinctId());
        AppsFlyerLib.getInstance().setAdditionalData(map);

        AppsFlyerLib.getInstance().setCustomerUserId(SensorsDataAPI.sharedInstance().getDistinctId());
    }

    /**
     * Renames or filters internal events before logging them to AppsFlyer; an empty eventName
     * means the event is not sent.
     */
    @Override
    public void taEvent(String interfaceName, JSONObject jsonObject) {
        String eventName = interfaceName;
        HashMap<String, Object> eventValue = null;
        switch (interfaceName) {
            case "bamboo_login_success": {
                // openId
                eventValue = new HashMap<>();
                eventValue.put("open_id", jsonObject.optString("open_id", ""));
                break;
            }
            case "bamboo_account_register": {
                // openId
                eventValue = new HashMap<>();
                eventValue.put("open_id", jsonObject.optString("open_id", ""));
                break;
            }
            case "bamboo_role_create":
            case "bamboo_role_enter": {
                // roleId
                // serverId
                String roleId = jsonObject.optString("role_id", "");
                String serverId = jsonObject.optString("server_id", "");
                eventValue = new HashMap<>();
                eventValue.put("role_id", roleId);
                eventValue.put("server_id", serverId);
                break;
            }
            case "bamboo_pay_success": {
                // orderId
                // itemId
                // money
                // currency

                String itemId = "";
                int money = 0;
                String currency = "";
                String orderId = "";

                try {
                    itemId = jsonObject.getString("item_id");
                    money = jsonObject.getInt("money");
                    currency = jsonObject.getString("currency");
                    orderId = jsonObject.getString("order_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // money is divided by 100 and sent as both price and revenue, so 499 becomes 4.99.
                // If a field is missing, fields read before it keep their values, later ones stay
                // at their defaults, and the purchase is still logged.
                float usd_price = money / 100.0f;
                eventName = "af_purchase";
                eventValue = new HashMap<>();
                eventValue.put("af_price", usd_price);
                eventValue.put("af_content_id", itemId);
                eventValue.put("af_revenue", usd_price);
                eventValue.put("af_currency", currency);
                eventValue.put("af_order_id", orderId);
                break;
            }
            case "bamboo_role_upgrade": {
                // roleId
                // serverId
                // roleLevel
                try {
                    String roleId = jsonObject.getString("role_id");
                    String serverId = jsonObject.getString("server_id");
                    String roleLevel = jsonObject.getString("role_level");
                    eventValue = new HashMap<>();
                    eventValue.put("af_level", roleLevel);
                    eventValue.put("role_id", roleId);
                    eventValue.put("server_id", serverId);
                    eventValue.put("role_level", roleLevel);
                    // A role_level of "30" gives "bamboo_role_upgrade_lv30"; a missing field
                    // empties the name so nothing is logged.
                    eventName = interfaceName + "_lv" + roleLevel;
                } catch (JSONException e) {
                    e.printStackTrace();
                    eventName = "";
                }
                break;
            }
            case "bamboo_addiction":
                // Logged under its own name with a null value map.
                break;
            case "retention2":
            case "retention3":
            case "retention7": {
                String openId = jsonObject.optString("open_id", "");
                eventValue = new HashMap<>();
                eventValue.put("open_id", openId);
                break;
            }
            default: {
                // 只上報廣告與 mass 前綴的自訂事件
                if (!interfaceName.startsWith("ad_") && !interfaceName.startsWith("mass_")) {
                    eventName = "";
                }
                break;
            }
        }

        // Events are logged with the context saved in applicationCreate.
        if (!eventName.isEmpty()) {
            AppsFlyerLib.getInstance().logEvent(context, eventName, eventValue);
        }
    }
}
