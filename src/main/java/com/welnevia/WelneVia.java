/*
 * Singleton bridge that carries SDK results to Unity. Advert modules report key/value pairs
 * through innerAdvertListener: the DeepLinkValue key passes its deep_link_value to GatewayManager,
 * every other key is kept for getAdvertValue. Notification clicks go to the notify data receiver,
 * and payment outcomes are wrapped as a pay message and sent through NativeInterface.
 * registerActivityLifecycle forwards the activity's new intents to the advert adapter.
 */
package com.welnevia;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.welnevia.datareceiver.NotifyDataReceiver;
import com.welnevia.gateway.GatewayManager;
import com.welnevia.listener.AdvertListener;
import com.welnevia.ui.NativeInterface;
import com.selteto.common.ActivityLifecycleCallback;
import com.selteto.common.Common;
import com.selteto.common.SDKLog;
import com.selteto.common.helper.JSONHelper;
import com.selteto.common.model.PaymentResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the SDK's results on to the game: advert/attribution values, notification clicks and
 * payment results.
 */
public class WelneVia {
    private static final String TAG = "WelneVia";
    private static WelneVia mInstance;

    /**
     * Latest value of each advert result ("AdvertId", "AppOpenAttribution", "DeepLink").
     */
    private final Map<String, String> advertValues = new HashMap<>();
    /**
     * Guards registerActivityLifecycle so repeated calls register the callback only once.
     */
    private boolean mIsRegisterLifecycle = false;

    public final AdvertListener innerAdvertListener = (key, value) -> {
        SDKLog.i(TAG, "advert " + key + " " + value);
        if ("DeepLinkValue".equals(key)) {
            try {
                // Expects value to be JSON object text; a missing deep_link_value passes an empty
                // string, and text that is not JSON only prints the stack trace, leaving the
                // gateway value as it was.
                GatewayManager.setGoogleAdsDeepLinkValue(new JSONObject(value).optString("deep_link_value", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A later report for the same key overwrites the earlier one.
            advertValues.put(key, value);
        }
    };

    public static synchronized WelneVia getInstance() {
        if (mInstance == null) mInstance = new WelneVia();
        return mInstance;
    }

    /**
     * New intents of the game activity (deep links) go on to the advert modules.
     */
    public void registerActivityLifecycle() {
        if (mIsRegisterLifecycle) return;
        mIsRegisterLifecycle = true;
        Common.get().registerLifecycleCallback(new ActivityLifecycleCallback() {
            @Override
            public void onNewIntent(Activity activity, Intent intent) {
                AdvertInterface advert = Sdk.getInstance().getAdvertAdapter();
                if (advert != null) {
                    advert.onNewIntent(activity, intent);
                }
            }
        });
    }

    public String getAdvertValue(String key) {
        // Null when that key has not been reported yet.
        return advertValues.get(key);
    }

    /**
     * A local notification was clicked: its id and data go to Unity through the notify module.
     */
    public void callbackNotificationClick(String notifyId, Map<String, Object> data) {
        JSONHelper jsonHelper = new JSONHelper();
        jsonHelper.put("notify_id", notifyId);
        if (data != null) {
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                // Each value is turned to text with String.valueOf, so a null value becomes "null"
                // and numbers arrive as strings.
                jsonHelper.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // Without a registered notify receiver the click is dropped.
        NotifyDataReceiver nativeNotify = (NotifyDataReceiver) NativeInterface.nativeInterface.getDataReceiver("notify");
        if (nativeNotify != null) {
            nativeNotify.setData("NotifyData", jsonHelper.toString());
        }
    }

    public void payComplete(PaymentResult result) {
        JSONHelper data = new JSONHelper();
        data.put("action", "pay_complete");
        try {
            // Gson's lower-case-with-underscores naming turns the PaymentResult fields into keys
            // such as cp_order_id and order_id; on a JSONException the message is still sent,
            // lacking its data key.
            data.put("data", new JSONObject(new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create().toJson(result)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendPay(data);
    }

    public void payFail(String cpOrderId, int code, String msg) {
        JSONHelper result = new JSONHelper();
        result.put("cp_order_id", cpOrderId);
        result.put("code", code);
        // A null message is sent as an empty string.
        result.put("msg", msg == null ? "" : msg);
        JSONHelper data = new JSONHelper();
        data.put("action", "pay_fail");
        data.put("data", result.jsonObject());
        sendPay(data);
    }

    private void sendPay(JSONHelper data) {
        JSONHelper message = new JSONHelper();
        // Every pay message has the shape {moudle: pay, data: {action, data}}, e.g. action
        // pay_fail carrying cp_order_id, code and msg.
        message.put("moudle", "pay");
        message.put("data", data.jsonObject());
        NativeInterface.nativeInterface.sendDataToUnity(message.toString());
    }
}
