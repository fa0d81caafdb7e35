// Stand-in for the EngageLab push SDK (vendor AAR, not on any registry): the app's push receiver.
// The push stand-in sends it broadcasts with ACTION and a "type" extra, which are turned into the
// callbacks the app overrides.
package com.engagelab.privates.common.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.engagelab.privates.push.api.CustomMessage;
import com.engagelab.privates.push.api.NotificationMessage;
import com.engagelab.privates.push.api.PlatformTokenMessage;
import com.engagelab.privates.push.api.TagMessage;

/**
 * onReceive reads the "type" extra and calls the matching callback with values taken from the
 * other extras. A missing or unknown type is dropped, and missing extras fall back to false, -1, 0
 * or null.
 */
public class MTCommonReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.engagelab.privates.intent.USER_RECEIVER";
    public static final String TYPE_CONNECT_STATUS = "connect_status";
    public static final String TYPE_NOTIFICATION_STATUS = "notification_status";
    public static final String TYPE_TAG = "tag";
    public static final String TYPE_NOTIFICATION_ARRIVED = "notification_arrived";
    public static final String TYPE_NOTIFICATION_CLICKED = "notification_clicked";

    /** A broadcast of the given type for the app's own receiver. */
    public static Intent intent(Context context, String type) {
        Intent intent = new Intent(ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        if (type == null) return;
        switch (type) {
            case TYPE_CONNECT_STATUS:
                onConnectStatus(context, intent.getBooleanExtra("connected", false));
                break;
            case TYPE_NOTIFICATION_STATUS:
                onNotificationStatus(context, intent.getBooleanExtra("enable", false));
                break;
            case TYPE_TAG:
                onTagMessage(context, new TagMessage(intent.getIntExtra("code", -1),
                        intent.getIntExtra("sequence", 0), intent.getStringArrayExtra("tags")));
                break;
            case TYPE_NOTIFICATION_ARRIVED:
                onNotificationArrived(context, notification(intent));
                break;
            case TYPE_NOTIFICATION_CLICKED:
                onNotificationClicked(context, notification(intent));
                break;
            default:
                break;
        }
    }

    private static NotificationMessage notification(Intent intent) {
        Bundle extras = intent.getBundleExtra("extras");
        return new NotificationMessage(intent.getStringExtra("title"), intent.getStringExtra("content"), extras);
    }

    public void onNotificationStatus(Context context, boolean notificationEnable) {
    }

    public void onConnectStatus(Context context, boolean connected) {
    }

    public void onNotificationArrived(Context context, NotificationMessage notificationMessage) {
    }

    /**
     * No case in onReceive leads here, nor to onNotificationDeleted, onCustomMessage or
     * onPlatformToken, so overrides of these four never run in this stub.
     */
    public void onNotificationUnShow(Context context, NotificationMessage notificationMessage) {
    }

    public void onNotificationClicked(Context context, NotificationMessage notificationMessage) {
    }

    public void onNotificationDeleted(Context context, NotificationMessage notificationMessage) {
    }

    public void onCustomMessage(Context context, CustomMessage customMessage) {
    }

    public void onPlatformToken(Context context, PlatformTokenMessage platformTokenMessage) {
    }

    public void onTagMessage(Context context, TagMessage tagMessage) {
    }
}
