/*
 * Application entry that hands each lifecycle step to ApplicationExecute, which sets up shared SDK
 * pieces and then forwards to an optional per-channel ImplementApplication found by reflection.
 * attachBaseContext must run first: it creates applicationExecute and loads the channel proxy that
 * onCreate and onConfigurationChanged later use.
 */
package com.welnevia;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import androidx.multidex.MultiDex;

import com.welnevia.ui.NativeInterface;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.selteto.common.AppConfig;
import com.selteto.common.Common;
import com.selteto.common.SDKLog;

import java.util.HashMap;

public class WelneViaApplication extends Application {
    private final static String TAG = "WelneViaApplication";

    /**
     * Set in attachBaseContext, so it is available before onCreate runs.
     */
    public static WelneViaApplication instance;

    /**
     * Simple key/value store; get reads without removing, so values stay until overwritten.
     */
    private HashMap<String, Object> onetimeData = new HashMap<>();
    public static boolean mIsAppInit = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
        mIsAppInit = true;
        // Created here rather than in onCreate because attachBaseContext runs first and the later
        // callbacks use it.
        applicationExecute = new ApplicationExecute();
        applicationExecute.attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // SplitCompat is installed before the SDK's onCreate work so split code is reachable from
        // it.
        SplitCompat.install(this);
        applicationExecute.onCreate(this);
        NativeInterface.nativeInterface.addDataReceiver();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applicationExecute.onConfigurationChanged(newConfig);
    }

    public void putOnetimeData(String key, Object item) {
        onetimeData.put(key, item);
    }

    public Object getOnetimeData(String key) {
        return onetimeData.get(key);
    }


    private ApplicationExecute applicationExecute;

    /**
     * 用于执行application
     */
    public static class ApplicationExecute {

        /**
         * Channel proxy loaded in attachBaseContext; null when the channel has no
         * ImplementApplication, in which case every forward is skipped.
         */
        private SdkApplicationInterface listener;

        public void onCreate(Application applicationContext) {
            SDKLog.i(TAG, "onCreate");
            AdvertInterface advertAdapter = Sdk.getInstance().getAdvertAdapter();
            if (advertAdapter != null) {
                advertAdapter.applicationCreate(applicationContext, WelneVia.getInstance().innerAdvertListener);
            }
            Common.get().onApplicationCreate(applicationContext);
            // Registers the notification lifecycle callback so taps that open the app are reported
            // when an activity resumes.
            Sdk.getInstance().getBambooNotification().registerActivityLifecycle();
            WelneVia.getInstance().registerActivityLifecycle();
            if (listener != null) {
                listener.onApplicationCreate(applicationContext);
            }

        }

        public void attachBaseContext(Application application, Context base) {
            // 多分包
            MultiDex.install(base);
            Common.get().init(base);
            SDKLog.i(TAG, "attachBaseContext");
            // AppConfig is initialised before initProxyApplication because the proxy class name
            // uses its channel.
            AppConfig.getInstance().init(base);
            AdvertInterface advertAdapter = Sdk.getInstance().getAdvertAdapter();
            if (advertAdapter != null) {
                advertAdapter.attachBaseContext(base);
            }
            listener = initProxyApplication();
            if (listener != null) {
                listener.onApplicationAttachBaseContext(application, base);
            }
        }

        public void onConfigurationChanged(Configuration newConfig) {
            if (listener != null) {
                listener.onApplicationConfigurationChanged(newConfig);
            }
        }

        private SdkApplicationInterface initProxyApplication() {
            Object applicationProxy = null;
            try {
                // The class name is built from the channel name. For example, channel "foo" gives
                // com.welnevia.foo.ImplementApplication, which needs a public no-arg constructor
                // and must implement SdkApplicationInterface.
                Class<?> objectClass = Class.forName("com.welnevia." + AppConfig.getInstance().getSdkChannel() + ".ImplementApplication");
                applicationProxy = objectClass.newInstance();
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
                SDKLog.w(TAG, "当前渠道没有设置ImplementApplication");
                return null;
            }
            return (SdkApplicationInterface) applicationProxy;
        }
    }
}
