/*
 * Installs ProxyInstrumentation into the running process by reflection so that activity lifecycle
 * calls reach an InstrumentationCallback. init first replaces the Instrumentation held by the
 * process-wide ActivityThread, which is used for activities created afterwards. If the given
 * context is an Activity, it then also replaces that activity's own Instrumentation field, since
 * an already-created activity holds its own reference. Each replacement wraps the instance it
 * finds, so the original still handles the calls the proxy forwards to it. A failure in either
 * step is logged and swallowed, and the other step still runs.
 */
package com.nearme.game.sdk.common.instrument;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.util.Log;

import com.nearme.game.sdk.common.hook.InstrumentationCallback;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class HookUtil {

    public static void init(Context context, InstrumentationCallback callback) {
        Log.d("GameCenterSDK", "HookUtil::init start.");
        hookActivityThread(context,callback);
        hookActivityInstrumentation(context, callback);
        Log.d("GameCenterSDK", "HookUtil::init end.");
    }


    private static void hookActivityThread(Context context, InstrumentationCallback callback) {
        try {
            Class<?> cActivityThread = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = cActivityThread.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            // currentActivityThread is a static method, hence the null receiver.
            Object activityThread = currentActivityThread.invoke(null);

            Field mInstrumentation = cActivityThread.getDeclaredField("mInstrumentation");
            mInstrumentation.setAccessible(true);
            Object oInstrumentation = mInstrumentation.get(activityThread);
            Instrumentation instrumentation = (Instrumentation) oInstrumentation;
            // The Instrumentation read just above becomes the proxy's delegate, so a later hook
            // wraps whatever is already installed.
            mInstrumentation.set(activityThread, new ProxyInstrumentation(context, instrumentation, callback));
        } catch (Exception ex) {
            Log.d("GameCenterSDK", "HookUtil::init failed ex = " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    private static void hookActivityInstrumentation(Context context, InstrumentationCallback callback) {
        try {
            if (context instanceof Activity) {
                Class<?> cActivity = Class.forName("android.app.Activity");
                Field mInstrumentation = cActivity.getDeclaredField("mInstrumentation");
                mInstrumentation.setAccessible(true);
                Object oInstrumentation = mInstrumentation.get(context);
                Instrumentation instrumentation = (Instrumentation) oInstrumentation;
                mInstrumentation.set(context, new ProxyInstrumentation(context, instrumentation, callback));
            }
        } catch (Exception ex) {
            Log.d("GameCenterSDK", "HookUtil::init failed ex = " + ex.getMessage());
            ex.printStackTrace();
        }
    }

}
