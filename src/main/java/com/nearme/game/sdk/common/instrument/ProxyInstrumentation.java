/*
 * Instrumentation subclass that observes the app's own activities and reports lifecycle events to
 * an InstrumentationCallback. Each lifecycle call first runs the base Instrumentation
 * implementation and then filters, reporting only activities from the application's package.
 * Create and destroy events also require the activity to be the base activity of the top running
 * task. Created activities are kept in a shared static list that finishGameActivities uses to
 * close them. newActivity and callActivityOnNewIntent forward to the wrapped instance after
 * recording whether a launcher intent carried the launch-from-ogc flag, which startFromOgc
 * exposes.
 */
package com.nearme.game.sdk.common.instrument;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.nearme.game.sdk.common.hook.InstrumentationCallback;
import com.nearme.plugin.framework.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ProxyInstrumentation extends Instrumentation {
    private final InstrumentationCallback callback;

    /**
     * Instrumentation that was in the hooked field; it receives newActivity and
     * callActivityOnNewIntent.
     */
    private Instrumentation delegate;

    private Context hostContext;
    private Context appContext;   // application context, used for package comparisons
    /**
     * Class name of the top running task's base activity, refreshed by updateTopActivityClass;
     * null when it could not be read.
     */
    private String topActivityClassName;

    /**
     * This package's launcher activity component, looked up on first use and cached; while it is
     * null the lookup is tried again on each call.
     */
    private ComponentName launcherComponent;

    /**
     * Static, so every proxy instance shares it; filled on create for same-package activities and
     * emptied on destroy or by finishGameActivities.
     */
    public static List<Activity> mActivities = new ArrayList<Activity>();

    /**
     * Set when a super_key_debug file exists in the external storage directory; turns on the
     * per-event debug logs.
     */
    private static boolean superKeyEnabled = false;
    /**
     * Set when a temp_key_file file exists; turns on the package-name logs in resume and pause.
     */
    private static boolean tempKeyEnabled = false;

    /**
     * Static and shared, written from launcher intents in captureStartInfo and read through
     * startFromOgc.
     */
    private static boolean launchFromOgc = false;

    /**
     * Only ever turns flags on, so once set they stay true for the process even if the files are
     * later removed; any exception leaves the flags as they were.
     */
    private static void loadDebugFlags() {
        try {
            String path = Environment.getExternalStorageDirectory().getPath();
            File f = new File(path + File.separator + "super_key_debug");
            if (f.exists()) {
                superKeyEnabled = true;
            }
            File tmpFile = new File(path + File.separator + "temp_key_file");
            if (tmpFile.exists()) {
                tempKeyEnabled = true;
            }

        } catch (Exception e) {
        }
    }

    public ProxyInstrumentation(Context context, Instrumentation delegate, InstrumentationCallback callback) {
        this.hostContext = context.getApplicationContext();
        this.delegate = delegate;

        loadDebugFlags();
        this.callback = callback;

        this.appContext = context.getApplicationContext();

        updateTopActivityClass(appContext);
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        super.callActivityOnCreate(activity, icicle);

        boolean same = isSamePackage(activity, appContext);
        if (!same) {
            return;
        }
        // Added before the top-activity check, so every same-package activity is tracked whether
        // or not it is reported.
        mActivities.add(activity);
        // Refreshed because this creation may have changed the top task. Example: if the task's
        // base activity is SplashActivity and MainActivity is then created in that task,
        // MainActivity is tracked but not reported, since only the base class name matches.
        updateTopActivityClass(appContext);
        if (!isTopActivity(activity)) {
            return;
        }
        callback.onActivityCreate(activity);
        if (superKeyEnabled) {
            Log.d("GameCenterSDK", "ProxyInstrumentationImp::callActivityOnCreate, activity = " + activity.getLocalClassName());
        }
    }

    @Override
    public void callActivityOnStart(Activity activity) {
        super.callActivityOnStart(activity);

        // Start, resume, pause and stop report any same-package activity, with no top-task check.
        boolean same = isGameActivity(activity, appContext);
        if (!same) {
            return;
        }
        callback.onActivityStart(activity);
        if (superKeyEnabled) {
            Log.d("GameCenterSDK", "ProxyInstrumentationImp::callActivityOnStart, activity = " + activity.getLocalClassName());
        }
    }

    @Override
    public void callActivityOnResume(Activity activity) {
        super.callActivityOnResume(activity);
        if (tempKeyEnabled) {
            Log.d("GameCenterSDK", "ProxyInstrumentationImp::callActivityOnResume, activity pkg= " + activity.getPackageName() + ", application pkg = " + appContext.getPackageName());
        }

        boolean same = isGameActivity(activity, appContext);
        if (!same) {
            return;
        }
        callback.onActivityResume(activity);
        if (superKeyEnabled) {
            Log.d("GameCenterSDK", "ProxyInstrumentationImp::callActivityOnResume, activity = " + activity.getLocalClassName());
        }
    }

    @Override
    public void callActivityOnPause(Activity activity) {
        super.callActivityOnPause(activity);
        if (tempKeyEnabled) {
            Log.d("GameCenterSDK", "ProxyInstrumentationImp::callActivityOnPause, activity pkg= " + activity.getPackageName() + ", application pkg = " + appContext.getPackageName());
        }

        boolean same = isGameActivity(activity, appContext);
        if (!same) {
            return;
        }
        callback.onActivityPause(activity);
        if (superKeyEnabled) {
            Log.d("GameCenterSDK", "ProxyInstrumentationImp::callActivityOnPause, activity = " + activity.getLocalClassName());
        }
    }

    @Override
    public void callActivityOnStop(Activity activity) {
        super.callActivityOnStop(activity);

        boolean same = isGameActivity(activity, appContext);
        if (!same) {
            return;
        }
        callback.onActivityStop(activity);
        if (superKeyEnabled) {
            Log.d("GameCenterSDK", "ProxyInstrumentationImp::callActivityOnStop, activity = " + activity.getLocalClassName());
        }
    }

    @Override
    public void callActivityOnDestroy(Activity activity) {
        super.callActivityOnDestroy(activity);
        // Removed before the package check, so an activity leaves the list whatever its package.
        mActivities.remove(activity);

        boolean same = isSamePackage(activity, appContext);
        if (!same) {
            return;
        }
        updateTopActivityClass(appContext);
        if (!isTopActivity(activity)) {
            return;
        }
        callback.onActivityDestroy(activity);
        if (superKeyEnabled) {
            Log.d("GameCenterSDK", "ProxyInstrumentationImp::callActivityOnDestroy, activity = " + activity.getLocalClassName());
        }
    }

    private void updateTopActivityClass(Context context) {
        topActivityClassName = null;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            // getRunningTasks(1) returns at most the most recent task; its base activity is the
            // task's root, which need not be the activity in front.
            List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
            if (taskList != null && taskList.size() > 0) {
                ActivityManager.RunningTaskInfo task = taskList.get(0);
                if (task != null && task.baseActivity != null) {
                    topActivityClassName = task.baseActivity.getClassName();
                }
            }
        }
    }

    private boolean isSamePackage(Activity activity, Context context) {
        if (TextUtils.equals(activity.getPackageName(), context.getPackageName())) {
            return true;
        }
        return false;
    }

    private boolean isTopActivity(Activity activity) {
        // TextUtils.equals counts two nulls as equal, but a ComponentName's class name is never
        // null, so a null topActivityClassName never matches.
        if (TextUtils.equals(activity.getComponentName().getClassName(), topActivityClassName)) {
            return true;
        }
        return false;
    }

    private boolean isGameActivity(Activity activity, Context context) {
        if (isSamePackage(activity, context)) {  //判断Activity是否是游戏的
            return true;
        }
        return false;
    }

    public static void finishGameActivities() {
        try {
            // Loops over a copy because the body removes from mActivities; activities already
            // finishing are skipped and stay listed until their destroy callback removes them.
            for (Activity activity : new ArrayList<>(mActivities)) {
                if (!activity.isFinishing()) {
                    mActivities.remove(activity);

                    Log.d("GameCenterSDK", "ProxyInstrumentationImp::finishGameActivities, activity = " + activity.getLocalClassName());
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while finishing ends the whole process.
            System.exit(0);
        }
    }

    @Override
    public Activity newActivity(ClassLoader cl, String className,
                                Intent intent)
            throws InstantiationException, IllegalAccessException,
            ClassNotFoundException {
        LogUtils.log("ProxyInstrumentationImpl", "newActivity intent = " + intent);
        // Uses hostContext because the activity for this intent does not exist yet.
        captureStartInfo(hostContext, intent);
        return delegate.newActivity(cl, className, intent);
    }

    @Override
    public void callActivityOnNewIntent(Activity activity, Intent intent) {
        LogUtils.log("ProxyInstrumentationImpl", "callActivityOnNewIntent intent = " + intent);
        captureStartInfo(activity, intent);
        delegate.callActivityOnNewIntent(activity, intent);
    }

    /**
     * Only an intent whose component equals the launcher component updates launchFromOgc, and a
     * missing extra sets it to false. Example: a launcher intent with key_launch_from_ogc true
     * sets the flag, and a later launcher intent without that extra clears it again.
     */
    private void captureStartInfo(Context context, Intent intent) {
        if (launcherComponent == null) {
            launcherComponent = findLauncherComponent(context);
            LogUtils.log("ProxyInstrumentationImpl", "obtainStartInfo cnMain = " + launcherComponent);
        }
        LogUtils.log("ProxyInstrumentationImpl", "obtainStartInfo intent.getComponent() = " + intent.getComponent());
        if (launcherComponent != null && launcherComponent.equals(intent.getComponent())) {
            Bundle extras = null;
            try {
                extras = intent.getExtras();
                launchFromOgc = intent.getBooleanExtra("key_launch_from_ogc", false);
                LogUtils.log("ProxyInstrumentationImpl", "obtainStartInfo startFromOgc = " + launchFromOgc);
            } catch (Exception e) {
                LogUtils.log("ProxyInstrumentationImpl", "obtainStartInfo exception = " + e.getMessage());
            }
            if (extras != null && (intent.getExtras() == null || intent.getExtras().size() == 0)) {
                intent.putExtras(extras);
            }
        }
    }

    private ComponentName findLauncherComponent(Context context) {
        // getLaunchIntentForPackage returns null when the package declares no launcher activity,
        // leaving launcherComponent null.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            return launchIntent.getComponent();
        }
        return null;
    }

    /**
     * Reflects the last launcher intent seen by any proxy; false before one arrives.
     */
    public static boolean startFromOgc() {
        return launchFromOgc;
    }
}
