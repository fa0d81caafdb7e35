/*
 * Creates adapter objects by reflection from fixed class names, reports Google Play services
 * status, and handles a notification-permission request from the game side. Both loaders return
 * null on any failure, so callers must null-check the result. The permission path depends on the
 * API level: on newer releases it shows the system dialog, and on older ones it sends a Unity
 * message when notifications are turned off.
 */
package com.welnevia.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.welnevia.AdvertInterface;
import com.welnevia.ChannelInterface;
import com.google.android.gms.common.GoogleApiAvailability;
import com.unity3d.player.UnityPlayer;

public final class Helper {

    /**
     * Builds the channel adapter through the class's public no-arg constructor; a missing class,
     * failed cast or throwing constructor is printed and yields null.
     */
    public static ChannelInterface LoadAdapter(){
        try {
            return (ChannelInterface)Class.forName("com.renralix.gamesdk.ChannelSDK").newInstance();
        }catch (Exception exception){
            exception.printStackTrace();
            return  null;
        }
    }

    /**
     * Uses the same reflective pattern for the advert adapter, and returns null when that class is
     * not on the classpath.
     */
    public static AdvertInterface LoadAdvertAdapter(){
        try {
            return (AdvertInterface)Class.forName("com.welnevia.advert.Advert").newInstance();
        }catch (Exception exception){
            exception.printStackTrace();
            return  null;
        }
    }

    /**
     * Returns the GoogleApiAvailability status code, where ConnectionResult.SUCCESS means the
     * services are usable.
     */
    public static int onCheckGooglePlayServices(Activity activity) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        return googleAPI.isGooglePlayServicesAvailable(activity);
    }

    /**
     * Acts only on POST_NOTIFICATIONS, so any other permission string does nothing; on API 33+ the
     * grant result goes to the activity's onRequestPermissionsResult, not back to Unity.
     */
    public static void requestPermission(Activity activity, String permission, String gameObjectName, String methodName) {
        if (Manifest.permission.POST_NOTIFICATIONS.equals(permission)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 100);
                }
            }else{
                // Below API 33 this permission is not a runtime one, so the user-level
                // notification switch is checked instead.
                boolean isEnable = NotificationManagerCompat.from(activity).areNotificationsEnabled();
                if (!isEnable) {
                    Log.d(gameObjectName, "onCreate:Debug调试 2");
                    // Sends "true" only when notifications are disabled; nothing is sent when they
                    // are enabled or on API 33+.
                    UnityPlayer.UnitySendMessage(gameObjectName, methodName, "true");
                }
            }
        }
    }
}
