/*
 * Push SDK callback receiver; most callbacks only log. onConnectStatus refreshes JPushData.reg_id,
 * and onNotificationClicked stores the notification extras as JSON in JPushData.reg_extras.
 * onTagMessage logs tags only for successful replies to GameApplication's update sequence.
 */
package com.mibelix.sdk;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.engagelab.privates.common.component.MTCommonReceiver;
import com.engagelab.privates.core.api.MTCorePrivatesApi;
import com.engagelab.privates.push.api.CustomMessage;
import com.engagelab.privates.push.api.NotificationMessage;
import com.engagelab.privates.push.api.PlatformTokenMessage;
import com.engagelab.privates.push.api.TagMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends MTCommonReceiver {

    /**
     * The log tag is the Chinese word for the push service plus the class name, matching the
     * prefix used in GameApplication's logs.
     */
    private static final String TAG = "极光" + JPushReceiver.class.getSimpleName();
    @Override
    public void onNotificationStatus(Context context, boolean notificationEnable) {
        Log.d(TAG, "onNotificationStatus:"+notificationEnable);
    }

    @Override
    public void onConnectStatus(Context context, boolean connected){
        Log.d(TAG, "onConnectState:" + connected);
        // Runs on every status change, connected or not, overwriting the id recorded during
        // GameApplication init.
        String registrationId = MTCorePrivatesApi.getRegistrationId(context);
        Log.d(TAG, "registrationId:" + registrationId);
        JPushData.reg_id = registrationId;
    }

    @Override
    public void onNotificationArrived(Context context, NotificationMessage notificationMessage) {
        Bundle extras = notificationMessage.getExtras();

        Log.d(TAG, "onNotificationArrived:" + notificationMessage.toString());
        // Only logs whether extras exist; arrival does not touch JPushData.
        Log.d(TAG, "onNotificationArrived:" + (extras != null));
    }

    @Override
    public void onNotificationUnShow(Context context, NotificationMessage notificationMessage) {
        Log.d(TAG, "onNotificationUnShow:"+notificationMessage.toString());
    }

    @Override
    public void onNotificationClicked(Context context, NotificationMessage notificationMessage) {
        Bundle extras = notificationMessage.getExtras();

        // 输出日志信息
        Log.d(TAG, "onNotificationClicked:" + notificationMessage.toString());
        Log.d(TAG, "onNotificationClicked:" + (extras != null));

        // Null extras leave reg_extras holding the previous click's JSON.
        if (extras != null) {
            JSONObject jsonObject = new JSONObject();

            // 将 Bundle 的所有字段添加到 JSONObject 中
            for (String key : extras.keySet()) {
                try {
                    // Bundle values go in as objects; a key whose value put rejects is skipped
                    // silently.
                    jsonObject.put(key, extras.get(key));
                } catch (JSONException e) {
                    // 忽略异常
                }
            }

            // 输出 JSON 字符串
            String jsonString = jsonObject.toString();
            Log.d("Notification", "JSON 数据: " + jsonString);
            // Each click overwrites the last: extras {id:"7"} give {"id":"7"}.
            JPushData.reg_extras = jsonString;
            Log.d(TAG, "onNotificationClicked000:" + JPushData.reg_extras);
        }
    }

    @Override
    public void onNotificationDeleted(Context context, NotificationMessage notificationMessage) {
        Log.d(TAG, "onNotificationDeleted:"+notificationMessage.toString());
    }

    @Override
    public void onCustomMessage(Context context, CustomMessage customMessage){
        Log.d(TAG, "onCustomMessage:"+customMessage.toString());
    }

    @Override
    public void onPlatformToken(Context context, PlatformTokenMessage platformTokenMessage){
        Log.d(TAG, "onPlatformToken:"+platformTokenMessage.toString());
    }

    @Override
    public void onTagMessage(Context context, TagMessage tagMessage) {
        Log.d(TAG, "onTagMessage:"+tagMessage.getCode());
        Log.d(TAG, "onTagMessage:"+tagMessage.getSequence());
        // A non-zero result code returns before the sequence is checked.
        if (tagMessage.getCode() != 0) {
            return;
        }
        switch (tagMessage.getSequence()) {
            // Only sequence 3 from GameApplication.UpdateTag logs tags; other sequences do
            // nothing.
            case GameApplication.SEQUENCE_TAG_UPDATE:
                Log.d(TAG, "onTagMessage:"+tagMessage.getTags());
                break;
        }
    }
}
