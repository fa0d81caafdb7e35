package com.welnevia.advert;

import com.google.firebase.messaging.FirebaseMessaging;
import com.welnevia.datareceiver.NotifyDataReceiver;
import com.welnevia.listener.FCMNotificationListener;
import com.welnevia.ui.NativeInterface;
import com.selteto.common.SDKLog;

/**
 * The FCM side of notifications: once a listener is set, the device's FCM token is fetched and
 * kept in Advert.mFCMToken (pushed to the server at the next login) and handed to Unity's notify
 * module as token_update.
 */
public class BambooNotification {
    private static final String TAG = "FCMNotification";
    private FCMNotificationListener mFCMNotificationListener;

    public void setFCMNotificationListener(FCMNotificationListener fcmNotificationListener) {
        mFCMNotificationListener = fcmNotificationListener;
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult() != null) {
                    onNewToken(task.getResult());
                } else {
                    SDKLog.w(TAG, "FCM token failed: " + task.getException());
                }
            });
        } catch (IllegalStateException e) {
            // No FirebaseApp: the app has no Firebase configuration.
            SDKLog.w(TAG, "FCM unavailable: " + e.getMessage());
        }
    }

    void onNewToken(String token) {
        Advert.mFCMToken = token;
        NotifyDataReceiver nativeNotify = (NotifyDataReceiver) NativeInterface.nativeInterface.getDataReceiver("notify");
        if (nativeNotify != null) {
            nativeNotify.setData("token", token);
        }
    }
}
