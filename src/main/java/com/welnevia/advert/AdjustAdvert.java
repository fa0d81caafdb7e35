/*
 * Wires the Adjust attribution SDK into the advert layer. applicationCreate builds an AdjustConfig
 * whose callbacks send attribution changes and tracking failures as events through advert, routes
 * deferred and intent deep links to the listener, and hooks activity resume and pause before
 * starting the SDK. init loads a table from event names to Adjust tokens out of an asset, and
 * taEvent only reaches Adjust for names found in that table. setSuperProperties and taLogin attach
 * identity values as Adjust global parameters, and at most one deep link per instance reaches the
 * listener.
 */
package com.welnevia.advert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustDeeplink;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.welnevia.listener.AdvertListener;
import com.welnevia.listener.WelneViaListener;
import com.selteto.common.ActivityLifecycleCallback;
import com.selteto.common.AppConfig;
import com.selteto.common.BambooTask;
import com.selteto.common.Common;
import com.selteto.common.SDKLog;
import com.selteto.common.helper.JSONHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AdjustAdvert extends DefaultAdvertInterface {
    private final static String TAG = "AdjustAdvert";
    /**
     * Receives the AttributionChanged and TrackingFailed events built inside the Adjust callbacks.
     */
    Advert advert;

    /**
     * Maps event name to Adjust event token and is filled by init from adjust_event.json; taEvent
     * never sends a name that is missing here to Adjust.
     */
    HashMap<String, String> eventNameMap = new HashMap<>();

    /**
     * Set from the distinct_id super property; applicationCreate reads it only once, so it reaches
     * Adjust only if setSuperProperties ran before applicationCreate.
     */
    private String taDistinctId = "";

    @Override
    public void applicationCreate(
            Context context,
            AdvertListener advertListener
    ) {
        // adjust 尽可能早的初始化
        Log.i(TAG, "applicationCreate");
        String adjustAppToken = AppConfig.getInstance().getAdjustToken();

        // 创建初始化配置
        AdjustConfig config = new AdjustConfig(
                context,
                adjustAppToken,
                AppConfig.getInstance().getIsDev() ?
                        AdjustConfig.ENVIRONMENT_SANDBOX :
                        AdjustConfig.ENVIRONMENT_PRODUCTION
        );
        config.setFbAppId("YOUR_FACEBOOK_APP_ID");
        // Verbose logging is on in every environment; cost data is requested so that attribution
        // carries the costType, costAmount and costCurrency fields read below.
        config.setLogLevel(LogLevel.VERBOSE);
        config.enableCostDataInAttribution();
        // 监听器

        config.setOnAttributionChangedListener(attribution -> {
            JSONHelper jsonData = new JSONHelper();
            jsonData.put("trackerName", attribution.trackerName);
            jsonData.put("network", attribution.network);
            jsonData.put("campaign", attribution.campaign);
            jsonData.put("adgroup", attribution.adgroup);
            jsonData.put("creative", attribution.creative);
            jsonData.put("clickLabel", attribution.clickLabel);
            jsonData.put("costType", attribution.costType);
            // costAmount is put only when present, since calling doubleValue() on null would
            // throw.
            if (attribution.costAmount != null) {
                jsonData.put("costAmount", attribution.costAmount.doubleValue());
            }
            jsonData.put("costCurrency", attribution.costCurrency);
            jsonData.put("fbInstallReferrer", attribution.fbInstallReferrer);
            jsonData.put("jsonResponse", attribution.jsonResponse);

            JSONHelper jsonHelper = new JSONHelper();
            jsonHelper.put("AttributionChanged", jsonData.jsonObject());

            advert.taEvent("AttributionChanged",jsonHelper.jsonObject());

            Log.i(TAG, "onAttributionChanged: " + attribution);
        });

        config.setOnEventTrackingSucceededListener(adjustEventSuccess -> {
            SDKLog.i(TAG, "onFinishedEventTrackingSucceeded: " + adjustEventSuccess);
        });

        // Event and session failures share the "TrackingFailed" event name and are told apart by
        // the cause field.
        config.setOnEventTrackingFailedListener(failureObtained -> {
            JSONHelper jsonData = new JSONHelper();
            jsonData.put("jsonResponse", failureObtained.jsonResponse);
            jsonData.put("message", failureObtained.message);


            JSONHelper jsonHelper = new JSONHelper();
            jsonHelper.put("cause", "EventTrackingFailed");
            jsonHelper.put("TrackingFailed", jsonData.jsonObject());

            advert.taEvent("TrackingFailed", jsonHelper.jsonObject());

            Log.i(TAG, "onFinishedEventTrackingFailed: " + failureObtained);
        });

        config.setOnSessionTrackingSucceededListener(successObtained -> {
            SDKLog.i(TAG, "onFinishedSessionTrackingSucceeded: " + successObtained);


        });

        config.setOnSessionTrackingFailedListener(failureObtained -> {
            JSONHelper jsonData = new JSONHelper();
            jsonData.put("jsonResponse", failureObtained.jsonResponse);
            jsonData.put("message", failureObtained.message);


            JSONHelper jsonHelper = new JSONHelper();
            jsonHelper.put("cause", "SessionTrackingFailed");
            jsonHelper.put("TrackingFailed", jsonData.jsonObject());

            advert.taEvent("TrackingFailed", jsonHelper.jsonObject());

            Log.i(TAG, "onFinishedSessionTrackingFailed: " + failureObtained);
        });

        config.setOnDeferredDeeplinkResponseListener(deeplink -> {
            Log.i(TAG, "launchReceivedDeeplink: " + deeplink);
            if (deeplink.toString().startsWith("mass://")) {
                deeplink(advertListener, deeplink.toString());
            } else {
                getDeepLink(context, deeplink, advertListener);
            }
            return true;
        });

        if (!taDistinctId.isEmpty()) {
            Adjust.addGlobalCallbackParameter("ta_distinct_id", taDistinctId);
        }

        // The intent data of each created activity and each new intent is checked for a deep link;
        // resume and pause are forwarded so that Adjust can track sessions.
        Common.get().registerLifecycleCallback(new ActivityLifecycleCallback() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                getDeepLink(activity, activity.getIntent().getData(), advertListener);
            }

            @Override
            public void onNewIntent(Activity activity, Intent intent) {
                getDeepLink(activity, intent.getData(), advertListener);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Adjust.onResume();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Adjust.onPause();
            }
        });

        // Started last, after every listener has been set on config.
        Adjust.initSdk(config);

    }

    /**
     * With a URI, Adjust resolves it and passes the result to deeplink. With no URI, the string
     * form of the current attribution is delivered instead, so the listener still gets a payload
     * when the app opened without a link.
     */
    private void getDeepLink(
            Context context,
            Uri uri,
            AdvertListener advertListener
    ){

        Log.i(TAG, "getDeepLink: "+uri);
        if (uri != null){
            AdjustDeeplink adjustDeeplink2 = new AdjustDeeplink(uri);
            Adjust.processAndResolveDeeplink(adjustDeeplink2, context, deeplink -> deeplink(advertListener, deeplink));
        }else
        {
            Adjust.getAttribution(attribution -> deeplink(advertListener, attribution.toString()));
        }

    }
    /**
     * 接收到deeplink消息
     */
    boolean mDeepLink = false;
    /**
     * Delivers at most one deep link per instance. The first non-null value is sent under the
     * "DeepLink" key as {"sdk_source":"adjust","deepLink":{"status":1,"deepLinkData":link}}. After
     * that, mDeepLink blocks every later link, including links from later activities.
     */
    private void deeplink(
            AdvertListener advertListener,
            String deeplink
    ) {
        Log.i(TAG, "deeplink "+deeplink);
        if (deeplink == null || mDeepLink){
            return;
        }

        try {
            JSONObject data = new JSONObject();
            data.put("status", 1);
            data.put("deepLinkData", deeplink);

            JSONObject deeplinkData = new JSONObject();
            deeplinkData.put("sdk_source", "adjust");
            deeplinkData.put("deepLink", data);
            advertListener.onComplete("DeepLink", deeplinkData.toString());
            // Set only after onComplete returns, so a JSON failure leaves the next link free to be
            // tried.
            mDeepLink = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads adjust_event.json, a flat object from event name to token, inside a BambooTask,
     * joining its lines without separators before parsing. A read or parse error leaves the map
     * empty or partly filled. The listener is completed in finally either way, so callers cannot
     * tell success from failure.
     */
    @Override
    public void init(Context context, WelneViaListener<Void> listener) {
        BambooTask.addATask(() -> {
            try (InputStream inputStream = context.getAssets().open("adjust_event.json");
                 BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {

                StringBuilder jsonString = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    jsonString.append(line);
                }
                JSONObject jsonObject = new JSONObject(jsonString.toString());

                Iterator<String> keys = jsonObject.keys();

                while (keys.hasNext()) {
                    String eventName = keys.next();
                    String eventToken = jsonObject.getString(eventName);
                    // 在这里可以根据需要处理eventName和eventToken的映射关系
                    eventNameMap.put(eventName, eventToken);
                }

            } catch (IOException | JSONException e) {
                e.printStackTrace();
            } finally {
                listener.onComplete(null);
            }

        });
    }


    /**
     * distinct_id is only stored for applicationCreate, while ta_distinct_id and ta_account_id
     * become Adjust global callback parameters at once. A JSONException stops the remaining keys
     * from being read.
     */
    @Override
    public void setSuperProperties(JSONObject superProperties) {
        if (superProperties != null) {
            try {
                if (superProperties.has("distinct_id")) {
                    taDistinctId = superProperties.getString("distinct_id");
                    Log.d("adjust", "adjust init taDistinctId" + taDistinctId);
                }

                if (superProperties.has("ta_distinct_id")) {
                    String ta_distinct_id = superProperties.getString("ta_distinct_id");
                    Adjust.addGlobalCallbackParameter("ta_distinct_id", ta_distinct_id);
                    Log.d("adjust", "adjust ta_distinct_id" + ta_distinct_id);
                }


                if (superProperties.has("ta_account_id")) {
                    String ta_account_id = superProperties.getString("ta_account_id");
                    Adjust.addGlobalCallbackParameter("ta_account_id", ta_account_id);
                    Log.d("adjust", "adjust ta_account_id" + ta_account_id);
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }

    }

    /**
     * Unlike setSuperProperties, this adds the account id as a partner parameter, not a callback
     * parameter.
     */
    @Override
    public void taLogin(String accountId) {
        Adjust.addGlobalPartnerParameter("ta_account_id", accountId);
    }

    /**
     * Names without a token are dropped silently, and that includes every event sent before init
     * has filled the map.
     */
    @Override
    public void taEvent(String eventName, JSONObject eventProperties) {
        String adjustEventToken = eventNameMap.get(eventName);
        if (adjustEventToken != null) {
            AdjustEvent event = new AdjustEvent(adjustEventToken);
            // bamboo_pay_success carries money in hundredths: money 499 with currency "USD"
            // becomes revenue 4.99 USD. If either field is missing, the exception is printed and
            // the event is tracked without revenue.
            if(eventName.equals("bamboo_pay_success")){
                try {
                    event.setRevenue(eventProperties.getInt("money") / 100.0, eventProperties.getString("currency"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            Adjust.trackEvent(event);
        }

    }


}
