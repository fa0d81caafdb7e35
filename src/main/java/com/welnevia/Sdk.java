package com.welnevia;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.welnevia.listener.FCMNotificationListener;
import com.welnevia.ui.GameWindowManager;
import com.welnevia.utils.Helper;
import com.selteto.common.AppConfig;
import com.selteto.common.SDKLog;

import org.json.JSONObject;

/**
 * Entry of the SDK: holds the running game activity and the adapters loaded for it (advert,
 * channel), and the local notification tool.
 */
public class Sdk {
    private static final String TAG = "Sdk";
    private static Sdk mInstance;

    public FragmentActivity fragmentActivity;
    private GameWindowManager gameWindowManager;
    private AdvertInterface advertAdapter;
    private boolean isAdvertLoaded = false;
    private ChannelInterface channelAdapter;
    private final BambooNotification bambooNotification = new BambooNotification();

    /**
     * Usable from Application.attachBaseContext on, before any activity exists.
     */
    public static synchronized Sdk getInstance() {
        if (mInstance == null) mInstance = new Sdk();
        return mInstance;
    }

    /**
     * Called by the game activity in onCreate: keeps it, creates its window manager, starts the
     * advert modules and the channel SDK for it.
     */
    public void init(FragmentActivity activity) {
        SDKLog.i(TAG, "init " + activity);
        fragmentActivity = activity;
        gameWindowManager = new GameWindowManager(activity);
        AdvertInterface advert = getAdvertAdapter();
        if (advert != null) {
            advert.init(activity, result -> SDKLog.i(TAG, "advert init complete"));
            advert.setFCMNotificationListener(new FCMNotificationListener() {
            });
            // With await_agreement the modules wait until the user has accepted the agreement.
            if (!AppConfig.getInstance().isAwaitAgreement()) {
                advert.acceptAgreement(activity, result -> SDKLog.i(TAG, "advert agreement accepted"));
            }
        }
        if (channelAdapter == null) {
            channelAdapter = Helper.LoadAdapter();
        }
        if (channelAdapter != null) {
            channelAdapter.init(activity, null);
        }
    }

    public FragmentActivity getFragmentActivity() {
        return fragmentActivity;
    }

    public GameWindowManager getGameWindowManager() {
        return gameWindowManager;
    }

    /**
     * Loaded once; null when no advert implementation is present.
     */
    public AdvertInterface getAdvertAdapter() {
        if (!isAdvertLoaded) {
            isAdvertLoaded = true;
            advertAdapter = Helper.LoadAdvertAdapter();
        }
        return advertAdapter;
    }

    public ChannelInterface getChannelAdapter() {
        return channelAdapter;
    }

    public BambooNotification getBambooNotification() {
        return bambooNotification;
    }

    /**
     * Analytics event; props may be null.
     */
    public void taEvent(String eventName, JSONObject props) {
        AdvertInterface advert = getAdvertAdapter();
        if (advert != null) {
            advert.taEvent(eventName, props == null ? new JSONObject() : props);
        }
    }

    public void exit(Activity activity) {
        SDKLog.i(TAG, "exit");
        if (channelAdapter != null) {
            channelAdapter.exit(activity);
        }
    }
}
