/*
 * Tracks the app's activities through the Application lifecycle and component callbacks that
 * setApplication registers. It keeps the last created, started, resumed or restarted activity, the
 * last resumed activity whose class name contains com.renralix or com.mibelix, and a count of
 * started activities. Each event is forwarded to every registered ActivityLifecycleCallback in
 * registration order. Stored activities are never cleared, so readers pass them through isValid or
 * getValidActivity before use.
 */
package com.selteto.common;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityManager implements Application.ActivityLifecycleCallbacks, ComponentCallbacks {

    private static final String TAG = "ActivityManager";

    /**
     * A copy-on-write list lets callbacks register or unregister during a dispatch loop without
     * breaking it; each loop sees the list as it was when it began.
     */
    private final CopyOnWriteArrayList<ActivityLifecycleCallback> mCallbackList = new CopyOnWriteArrayList<>();

    /**
     * Set on create, start, resume and restart and never cleared, so it may hold a destroyed
     * activity.
     */
    private Activity mCurrentActivity;

    private Activity mOwnActivity;

    /**
     * Counts started minus stopped activities. For example, A starts (1), A opens B and B starts
     * (2), then A stops (1), so isForeground stays true across the switch.
     */
    private int mShowActivityCount;

    private Application application;

    public ActivityManager() {

    }

    /**
     * 获取最后一个可见的Activity
     */
    public Activity getActivity() {
        return this.mCurrentActivity;
    }

    /**
     * 获取最后一个可见的当前应用的Activity
     */
    public Activity getOwnActivity() {
        return this.mOwnActivity;
    }

    /**
     * 获取可用Activity
     */
    public Activity getValidActivity(Activity preActivity) {
        // Falls back in order from the given activity to the current one to the own one, and
        // returns null when none passes isValid.
        if (isValid(preActivity)) {
            return preActivity;
        }
        if (isValid(this.mCurrentActivity)) {
            return this.mCurrentActivity;
        }
        if (isValid(this.mOwnActivity)) {
            return this.mOwnActivity;
        }
        return null;
    }


    /**
     * 判断是否主Activity
     */
    public boolean isMainActivity() {
        if (isValid(this.mCurrentActivity)) {
            Intent launchIntent = this.mCurrentActivity.getPackageManager()
                    .getLaunchIntentForPackage(this.mCurrentActivity.getPackageName());
            // A package without a launch intent or component yields false.
            ComponentName componentName = launchIntent != null ? launchIntent.getComponent() : null;
            if (componentName != null) {
                Class activity = this.mCurrentActivity.getClass();
                return activity.getName().equals(componentName.getClassName());
            }
        }
        return false;
    }

    /**
     * 是否有Activity显示
     */
    public boolean isForeground() {
        return this.mShowActivityCount > 0;
    }

    /**
     * 初始化传入Application，自动收集Activity生命周期
     */
    public void setApplication(Application application) {
        // Only the first call registers; later calls are ignored even with another Application,
        // which keeps the callbacks from being registered twice.
        if (this.application != null) {
            return;
        }
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        application.registerComponentCallbacks(this);
    }

    public static boolean isValid(Activity activity) {
        if (activity == null) {
            return false;
        }
        return (!activity.isDestroyed()) && (!activity.isFinishing());
    }

    /**
     * 注册回调
     */
    public void registerLifecycleCallback(ActivityLifecycleCallback callback) {
        if (callback == null) {
            return;
        }
        // Duplicates are detected by equals, so each callback is notified once per event.
        if (this.mCallbackList.contains(callback)) {
            return;
        }
        this.mCallbackList.add(callback);
    }

    /**
     * 注销回调
     */
    public void unregisterLifecycleCallback(ActivityLifecycleCallback callback) {
        if (callback == null) {
            return;
        }
        this.mCallbackList.remove(callback);
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        SDKLog.i(TAG, "onActivityCreated");
        this.mCurrentActivity = activity;
        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        SDKLog.i(TAG, "onActivityStarted");
        this.mCurrentActivity = activity;
        this.mShowActivityCount += 1;
        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        SDKLog.i(TAG, "onActivityResumed:" + activity);
        this.mCurrentActivity = activity;
        // This is a substring match on the full class name, so any class whose name contains
        // either text counts as own.
        if (activity.getClass().getName().contains("com.renralix")
                || activity.getClass().getName().contains("com.mibelix")) {
            this.mOwnActivity = activity;
        }
        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        SDKLog.i(TAG, "onActivityPaused");
        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onActivityPaused(activity);
        }
    }

    public void onActivityRestarted(Activity activity) {
        SDKLog.i(TAG, "onActivityRestarted");
        this.mCurrentActivity = activity;
        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onActivityRestarted(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        SDKLog.i(TAG, "onActivityStopped");
        // The count drops on stop only, matching the increment in onActivityStarted.
        this.mShowActivityCount -= 1;
        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        SDKLog.i(TAG, "onActivitySaveInstanceState");
        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The destroyed activity stays in mCurrentActivity and mOwnActivity, and isValid rejects
        // it from then on through isDestroyed.
        SDKLog.i(TAG, "onActivityDestroyed");
        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onActivityDestroyed(activity);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKLog.i(TAG, "onConfigurationChanged");
        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onConfigurationChanged(newConfig);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode,
                                           String[] permissions, int[] grantResults) {
        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onLowMemory() {
        SDKLog.i(TAG, "onLowMemory");
        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onLowMemory();
        }
    }

    protected void onNewIntent(Activity activity, Intent intent) {
        SDKLog.i(TAG, "onNewIntent");
        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onNewIntent(activity, intent);
        }
    }

    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SDKLog.i(TAG, "onActivityResult");
        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        SDKLog.i(TAG, "onKeyDown");
        boolean intercept = false;
        // Every callback sees the key even after one returns true, and the result is true if any
        // of them intercepted it.
        for (ActivityLifecycleCallback callback : mCallbackList) {
            if (callback.onKeyDown(keyCode, event)) {
                intercept = true;
            }
        }
        return intercept;
    }

}
