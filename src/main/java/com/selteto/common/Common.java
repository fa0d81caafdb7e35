/*
 * Starts the common layer once per process: init switches to the application context, loads
 * AppConfig, starts network listening, hands the Application to the activity manager, gathers
 * device info and installs the crash handler. Activity callbacks from the host are forwarded to
 * the same ActivityManager, which also keeps the registered lifecycle listeners. Device ids are
 * gathered separately, in acceptAgreement.
 */
package com.selteto.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.selteto.common.exception.ErrorReporter;
import com.selteto.common.helper.NetworkHelper;
import com.selteto.common.model.DeviceInfo;
import com.selteto.common.model.UserInfo;

public class Common {
    private static final String TAG = "Common";
    private final ActivityManager mActivityManager = new ActivityManager();
    private Context mContext;
    private boolean mIsInit = false;
    private UserInfo mUserInfo;
    private String mDistinctId;

    private static Common mInstance;

    public static Common get() {
        // Created on first use; later calls return the same instance.
        if (mInstance == null) mInstance = new Common();
        return mInstance;
    }

    public void init(Context context) {
        SDKLog.i(TAG, "INIT Version:1.0.551 " + mIsInit);

        // Only the first call does any work; the flag is set before the steps below, so a failure
        // part-way is not retried.
        if (mIsInit) return;
        mIsInit = true;
        // Keeping the application context avoids holding on to an Activity that was passed in.
        if (context.getApplicationContext() != null) {
            mContext = context.getApplicationContext();
        } else {
            mContext = context;
        }

        SDKLog.i(TAG, "init");
        AppConfig.getInstance().init(mContext);
        // This step receives the context as passed in, not the application context stored above.
        NetworkHelper.listener(context);
        // Uses the context itself when it is an Application, otherwise its application context; if
        // neither is one, no Application is set.
        if (context instanceof Application) {
            mActivityManager.setApplication((Application) context);
        } else {
            Context ctx = context.getApplicationContext();
            if (ctx != null && ctx instanceof Application) {
                mActivityManager.setApplication((Application) ctx);
            }
        }

        DeviceInfo.initDeviceInfo();
        ErrorReporter.setUncaughtExceptionHandler();
    }

    public void acceptAgreement() {
        // Device id collection stays out of init and happens only when this is called.
        DeviceInfo.initDeviceIds();
    }

    public Context getContext() {
        return mContext;
    }

    public ActivityManager getActivityManager() {
        return mActivityManager;
    }

    public void registerLifecycleCallback(ActivityLifecycleCallback callback) {
        mActivityManager.registerLifecycleCallback(callback);
    }

    public void unregisterLifecycleCallback(ActivityLifecycleCallback callback) {
        mActivityManager.unregisterLifecycleCallback(callback);
    }

    public void onApplicationCreate(Application application) {
        // Replaces the stored context and Application but leaves init unmarked, so a later init
        // still runs its full setup.
        mContext = application;
        mActivityManager.setApplication(application);
    }

    public void onActivityRestarted(Activity activity) {
        mActivityManager.onActivityRestarted(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        mActivityManager.onNewIntent(activity, intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mActivityManager.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        mActivityManager.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void setUserInfo(UserInfo userInfo) {
        this.mUserInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return this.mUserInfo;
    }

    public String getDeviceId() {
        return DeviceInfo.getDeviceId();
    }
}
