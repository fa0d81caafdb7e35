/*
 * Schedules and shows local notifications and routes taps on them back into the app. A caller
 * passes a Bundle of notify fields; on Android 13 and later it is queued until POST_NOTIFICATIONS
 * is granted, then it is either built at once (its time has passed) or handed to AlarmManager,
 * whose broadcast reaches AlarmBroadcastReceiver and builds it later. Tapping fires
 * StartActivityBroadcastReceiver, which reports the click directly when the app is in the
 * foreground or launches the main activity, where NotificationActivityLifecycle picks the id from
 * the intent on resume. The static mCancelNotify list is the only state shared between the
 * instance that cancels and the fresh instance each alarm creates.
 */
package com.welnevia;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.welnevia.datareceiver.NotifyDataReceiver;
import com.welnevia.ui.NativeInterface;
import com.selteto.common.ActivityLifecycleCallback;
import com.selteto.common.BambooTaskCallback;
import com.selteto.common.Common;
import com.selteto.common.SDKLog;
import com.selteto.common.helper.BitmapHelper;
import com.selteto.common.helper.JSONHelper;
import com.selteto.common.helper.PackageHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * 本地推送工具
 */
public class BambooNotification {

    /**
     * Log tag for every SDKLog call here, including the nested receivers and lifecycle callback.
     */
    private static final String TAG = "Notification";
    /**
     * One id shared by the channel created in createNotificationChannel and every builder, so each
     * notification lands in that channel.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "prop_build_over";
    /**
     * Action set on alarm intents; AlarmBroadcastReceiver ignores broadcasts without it.
     */
    private static final String NOTIFY_ACTION = "com.welnevia.BambooNotification_AlarmBroadcastReceiver";
    /**
     * Request code passed to requestPermissions and matched in the result callback to tell this
     * request apart from others.
     */
    private static final int PERMISSION_CODE = 9087;


    /**
     * Created lazily in showNotify; bound to the main looper so notify always runs on the main
     * thread.
     */
    private Handler mMainHandler;
    /**
     * Per instance, so each new BambooNotification (such as the one each alarm creates) creates
     * the channel again on first build.
     */
    private boolean mIsCreateChannel;
    private boolean mIsRegisterLifecycle = false;
    /**
     * Filled lazily by whichever of cancel, createNotificationChannel or buildNotification runs
     * first.
     */
    private NotificationManager mNotificationManager;
    /**
     * Static so that ids cancelled here are seen by AlarmBroadcastReceiver, which runs on a
     * separate instance; holds ids cancelled with no alarm known to the cancelling instance.
     */
    private static List<Integer> mCancelNotify;
    /**
     * Maps notify id to the alarm's PendingIntent. Scheduling the same id twice replaces the map
     * entry and cancels the earlier alarm.
     */
    private HashMap<Integer, PendingIntent> paddingIntentMap;
    /**
     * Bundles waiting for the notification permission; replayed in order once it is granted, and
     * kept if it is denied.
     */
    private ArrayList<Bundle> mAwaitNotification;

    public BambooNotification() {
    }

    /**
     * Guards against registering the same lifecycle callback twice on this instance.
     */
    public void registerActivityLifecycle() {
        if (!mIsRegisterLifecycle) {
            Common.get().registerLifecycleCallback(new NotificationActivityLifecycle());
            mIsRegisterLifecycle = true;
        }
    }

    /**
     * 创建推送消息
     *
     * @param activity  context
     * @param notifyId  本地推送存储ID
     * @param clockTime 到达时间
     * @param smallIcon 通知小图标
     * @param largeIcon 通知大图标
     * @param title     标题
     * @param message   内容
     */
    public void notification(Activity activity, int notifyId, int clockTime, int smallIcon, String largeIcon, boolean isFile,
                             String title, String message) {
        // Keys here are the same ones buildNotification and createNotification read back, so
        // renaming one breaks delivery.
        Bundle bundle = new Bundle();
        bundle.putInt("NotifyId", notifyId);
        bundle.putInt("SmallIcon", smallIcon);
        bundle.putString("LargeIcon", largeIcon);
        bundle.putString("NotifyTitle", title);
        bundle.putString("NotifyMessage", message);
        bundle.putBoolean("LargeIconIsFile", isFile);
        bundle.putInt("ClockTime", clockTime);
        notification(activity, bundle);
    }

    /**
     * 创建推送消息
     *
     * @param activity context
     * @param map      通知数据结构<Key:'NotifyId',Type: int, Content:示例:1 > <Key:'LargeIcon',Type: String,
     *                 Content:大图标url或目录地址>
     *                 <Key:'SmallIcon',Type: int, Content:小图标资源ID>
     *                 <Key:'ClockTime',Type: int, Content:多少秒后提示>
     *                 <Key:'NotifyTitle',Type: String, Content:标题>
     *                 <Key:'NotifyMessage',Type: String, Content:消息>
     */
    public void notification(Activity activity, Bundle map) {
        int clockTime = map.getInt("ClockTime");
        // The 1000L makes the product long, so large delays don't overflow int; for example
        // ClockTime 90 gives now plus 90000 ms, and a zero or negative value gives a time already
        // past, shown at once.
        long show = System.currentTimeMillis() + clockTime * 1000L;
        // Writes into the caller's bundle; the time is fixed now, so a bundle that waits for
        // permission may be shown immediately once granted.
        map.putLong("ShowTime", show);
        // Below Android 13 there is no runtime notification permission, so the bundle goes
        // straight to createNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int permissionResult = activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS);
            if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                createNotification(activity, map);
            } else {
                if (mAwaitNotification == null) {
                    mAwaitNotification = new ArrayList<>();
                }
                // Every ungranted call adds its bundle and asks again, so several queued bundles
                // are all replayed by the first grant.
                mAwaitNotification.add(map);
                requestPermission(activity);
            }
        } else {
            createNotification(activity, map);
        }
    }


    /**
     * 请求权限
     *
     * @param activity 用于显示请求的activity
     */
    private void requestPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The callback is registered before the request is made so the result cannot arrive
            // before anyone listens for it.
            Common.get().registerLifecycleCallback(new ActivityLifecycleCallback() {
                @Override
                public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
                    // The callback removes itself on the first non-empty result for its request
                    // code.
                    if (requestCode == PERMISSION_CODE && permissions != null && permissions.length > 0) {
                        // Removed on the first matching result, granted or not; a denial leaves
                        // the queue intact for the next request.
                        Common.get().unregisterLifecycleCallback(this);
                        for (int i = 0; i < permissions.length; i++) {
                            String permission = permissions[i];
                            if (Manifest.permission.POST_NOTIFICATIONS.equals(permission) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                // 获取了权限，请求之前发的
                                if (mAwaitNotification != null && mAwaitNotification.size() > 0) {
                                    // The queue is snapshotted and emptied before replay, so the
                                    // loop works on its own list.
                                    ArrayList<Bundle> clone = new ArrayList<>(mAwaitNotification);
                                    Collections.copy(clone, mAwaitNotification);
                                    mAwaitNotification.clear();// 防止再次进来的时候重复申请
                                    for (Bundle awaitNotification : clone) {
                                        createNotification(activity, awaitNotification);
                                    }
                                }
                            }
                        }
                    }
                }
            });
            // The result is delivered through the Common lifecycle callbacks registered above.
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_CODE);
        }
    }

    /**
     * 创建通知，主要分情况 = 当前设备时间是否超过应该时间
     *
     * @param context context
     * @param bundle  数据
     */
    private void createNotification(Context context, Bundle bundle) {
        // The whole bundle travels inside the alarm intent so the receiving instance can rebuild
        // the notification without this object's state.
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        intent.setAction(NOTIFY_ACTION);
        intent.putExtra("NotifyDataBundle", bundle);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        int notifyId = bundle.getInt("NotifyId");
        long showTime = bundle.getLong("ShowTime");
        long tiem = System.currentTimeMillis();
        // A show time already past builds the notification now; equal or later times go to
        // AlarmManager.
        if (tiem > showTime) {
            buildNotification(context, intent);
        } else {
            Random random = new Random();
            int rand = random.nextInt(100000);
            // A random request code in 0 to 99999 keeps alarm PendingIntents for different ids
            // from matching each other, since PendingIntent matching ignores extras.
            PendingIntent pi = PendingIntent.getBroadcast(context, rand, intent, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP, showTime, pi);
            if (paddingIntentMap == null) {
                paddingIntentMap = new HashMap<>();
            }
            // put returns the alarm previously stored under this id, which is cancelled so only
            // the latest schedule fires.
            PendingIntent previous = paddingIntentMap.put(notifyId, pi);
            if (previous != null) {
                am.cancel(previous);
            }
            // A rescheduled id is removed from the cancel list so an earlier cancel doesn't
            // suppress the new alarm.
            if (mCancelNotify != null) {
                mCancelNotify.removeAll(Collections.singleton(notifyId));
            }
        }
    }

    /**
     * 取消消息推送
     *
     * @param ids 批量取消发布
     */
    public void cancel(Context context, List<Integer> ids) {
        // Null or empty lists do nothing.
        if (ids != null && ids.size() > 0) {
            if (mNotificationManager == null) {
                mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // Each id gets both its alarm cancelled (if this instance scheduled it) and any shown
            // notification removed.
            for (int id : ids) {
                boolean alarmCancel = false;
                if (paddingIntentMap != null) {
                    PendingIntent pendingIntent = paddingIntentMap.get(id);
                    if (pendingIntent != null) {
                        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        am.cancel(pendingIntent);
                        alarmCancel = true;
                    }
                }
                mNotificationManager.cancel(id);
                // Without a known alarm, the id is recorded so an alarm set by another instance is
                // dropped in AlarmBroadcastReceiver when it fires.
                if (!alarmCancel) {
                    if (mCancelNotify == null) {
                        mCancelNotify = new ArrayList<>();
                    }
                    mCancelNotify.add(id);
                }
            }
        }
    }

    /**
     * 创建安卓通知栏消息通道
     *
     * @param context Context
     */
    public void createNotificationChannel(Context context) {
        // 只需进行一次初始化
        if (mIsCreateChannel) {
            return;
        }
        if (mNotificationManager == null) {
            mNotificationManager = context.getSystemService(NotificationManager.class);
        }
        // Channel name comes from a string resource; importance default and badges off.
        CharSequence name = context.getString(R.string.bamboo_notify_channel_default);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
        mChannel.setShowBadge(false);
        mNotificationManager.createNotificationChannel(mChannel);
        mIsCreateChannel = true;
    }

    /**
     * Reads the notify fields from the intent's bundle, builds a notification whose tap goes to
     * StartActivityBroadcastReceiver, and hands it to showNotify, at once or after a large icon
     * loads. Missing SmallIcon falls back to the bundled drawable, and a missing NotifyId becomes
     * 0.
     */
    private void buildNotification(Context context, Intent intent) {
        createNotificationChannel(context);
        Bundle bundle = intent.getBundleExtra("NotifyDataBundle");
        int notifyId = bundle.getInt("NotifyId", 0);
        int smallIcon = bundle.getInt("SmallIcon", R.drawable.notify_small_icon);
        String largeIcon = bundle.getString("LargeIcon");
        String title = bundle.getString("NotifyTitle");
        String message = bundle.getString("NotifyMessage");

        SDKLog.i(TAG, "buildNotification: " + notifyId);
        final Intent activityIntent = new Intent();
        activityIntent.setClass(context, StartActivityBroadcastReceiver.class);
        activityIntent.putExtra("NotifyId", notifyId);
        activityIntent.putExtra("NotifyDataBundle", bundle);
        activityIntent.setAction("com.welnevia.BambooNotification_StartActivityBroadcastReceiver");
        // A fresh random request code per notification keeps each tap PendingIntent distinct, so
        // the extras of one notification don't replace another's.
        int hashCode = UUID.randomUUID().hashCode();
        PendingIntent pendingIntent;
        // Android 12 and later require an explicit mutability flag; older versions use one-shot
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context, hashCode, activityIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, hashCode, activityIntent, PendingIntent.FLAG_ONE_SHOT);
        }
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(smallIcon);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setAutoCancel(true);
        builder.setSound(sound);
        builder.setContentIntent(pendingIntent);
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        if (largeIcon != null && largeIcon.length() > 0) {
            // Defaults to true, so a bundle lacking the flag treats LargeIcon as a file path.
            boolean largeIconIsFile = bundle.getBoolean("LargeIconIsFile", true);
            if (largeIconIsFile) {
                try {
                    // A decode failure is caught and the notification is still shown without the
                    // large icon.
                    builder.setLargeIcon(BitmapFactory.decodeFile(largeIcon));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showNotify(notifyId, builder);
            } else {
                // The URL is loaded asynchronously; both callbacks end in showNotify, so a failed
                // download still shows the notification, just without the icon.
                BitmapHelper.loadUrlPicture(largeIcon, new BambooTaskCallback<Bitmap>() {
                    @Override
                    public void onComplete(Bitmap bitmap) {
                        builder.setLargeIcon(bitmap);
                        showNotify(notifyId, builder);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        showNotify(notifyId, builder);
                    }
                });
            }
        } else {
            showNotify(notifyId, builder);
        }
    }

    /**
     * 显示通知提示
     *
     * @param notifyId notifyId
     * @param builder  builder
     */
    private void showNotify(int notifyId, Notification.Builder builder) {
        // Posting to the main looper lets the asynchronous icon callback show the notification
        // from any thread.
        if (mMainHandler == null) {
            mMainHandler = new Handler(Looper.getMainLooper());
        }
        mMainHandler.post(() -> mNotificationManager.notify(notifyId, builder.build()));
    }

    /**
     * Returns the class name of the app's launch activity, or an empty string when the package has
     * no launch intent or component.
     */
    private static String getMainActivity(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        ComponentName componentName = intent != null ? intent.getComponent() : null;
        if (componentName != null) {
            return componentName.getClassName();
        }
        return "";
    }

    /**
     * Logs each entry as key:value on its own line; null and empty maps get their own log line,
     * and any exception is printed rather than thrown.
     */
    public static void printMap(Map<String, Object> map) {
        try {
            if (map != null) {
                Set<Map.Entry<String, Object>> set = map.entrySet();
                // Only an empty map takes the else branch.
                if (set.size() > 0) {
                    StringBuilder builder = new StringBuilder();
                    for (Map.Entry<String, Object> entry : set) {
                        builder.append(entry.getKey());
                        builder.append(":");
                        builder.append(entry.getValue());
                        builder.append("\n");
                    }
                    SDKLog.i(TAG, "printMap:" + builder);
                } else {
                    SDKLog.i(TAG, "printMap:set empty");
                }
            } else {
                SDKLog.i(TAG, "printMap:map is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * activity是否当前显示
     *
     * @param context context
     * @param a       activity
     * @return 是否处于最上层
     */
    private static boolean isActivityForeground(Context context, Activity a) {
        // Compares the class name of the top activity in the first running task with the given
        // activity; null arguments or no task give false.
        if (context != null && a != null) {
            ActivityManager activityManager = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
            if (tasksInfo != null && tasksInfo.size() > 0) {
                ComponentName topActivity = tasksInfo.get(0).topActivity;
                return a.getClass().getName().equals(topActivity.getClassName());
            }
        }
        return false;
    }


    /**
     * 接收推送消息的广播，会在时间到的时候接收到
     */
    public static class AlarmBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(NOTIFY_ACTION)) {
                Bundle bundle = intent.getBundleExtra("NotifyDataBundle");
                // notifyId is boxed to Integer, so the remove below picks remove(Object) and drops
                // the first matching id rather than an index; an id of 0 is never suppressed.
                Integer notifyId = bundle.getInt("NotifyId", 0);
                if (notifyId != 0 && mCancelNotify != null && mCancelNotify.contains(notifyId)) {
                    // 说明通知已经被取消
                    mCancelNotify.remove(notifyId);
                    return;
                }
                // A new instance is used because the receiver has no reference to the one that
                // scheduled the alarm.
                new BambooNotification().buildNotification(context, intent);
            }
        }
    }

    /**
     * 点击推送，启动activity
     */
    public static class StartActivityBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 when the extra is absent; only positive ids are reported as clicks.
            int notifyId = intent.getIntExtra("NotifyId", -1);
            Activity currentActivity = Common.get().getActivityManager().getActivity();
            final Intent activityIntent = new Intent();
            activityIntent.putExtra("NotifyId", notifyId);
            activityIntent.putExtra("NotifyDataBundle", intent.getBundleExtra("NotifyDataBundle"));
            // A live current activity becomes the launch context with CLEAR_TOP; otherwise the
            // receiver context is used, which needs NEW_TASK to start an activity.
            if (currentActivity != null && !currentActivity.isFinishing() && !currentActivity.isDestroyed()) {
                context = currentActivity;// 存在返回之前的，否则启动主页
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (context instanceof Activity) {
                    activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // In the foreground the click is reported directly and no activity is started;
            // otherwise the main activity is launched carrying the id and bundle.
            boolean foreground = Common.get().getActivityManager().isForeground();
            if (foreground) {
                if (notifyId > 0) {
                    // The id is reset on the broadcast intent so this intent reports the click
                    // only once.
                    intent.putExtra("NotifyId", -1);
                    Bundle bundle = intent.getBundleExtra("NotifyDataBundle");
                    Map<String, Object> map = null;
                    if (bundle != null) {
                        map = (Map<String, Object>) bundle.getSerializable("NotifyDataMap");
                    }
                    WelneVia.getInstance().callbackNotificationClick(String.valueOf(notifyId), map);
                }
            } else {
                // Uses the context chosen above, so the launch component is resolved against the
                // current activity when one exists.
                String mainActivity = getMainActivity(context);
                if (mainActivity != null && mainActivity.length() > 0) {
                    String packageName = PackageHelper.getPackageName();
                    try {
                        activityIntent.setAction(Intent.ACTION_MAIN);
                        activityIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The component is set by name from the launch activity; if none was found
                        // nothing is started, and a failing start is printed, not thrown.
                        activityIntent.setClassName(packageName, mainActivity);
                        activityIntent.setComponent(new ComponentName(packageName, mainActivity));
                        context.startActivity(activityIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 用于在推送为点击之前，进入app，需要把消息点击发送出去，此时监听到的
     */
    private static class NotificationActivityLifecycle extends ActivityLifecycleCallback {

        /**
         * Runs on every resume, so the extras it handles are cleared afterwards to avoid reporting
         * the same tap again.
         */
        @Override
        public void onActivityResumed(Activity activity) {
            Intent intent = activity.getIntent();
            int notifyId = -1;
            try {
                notifyId = intent.getIntExtra("NotifyId", -1);
                SDKLog.i(TAG, "NotificationActivityLifecycle onActivityStarted " + notifyId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Positive ids come from a local notification launch made by
            // StartActivityBroadcastReceiver.
            if (notifyId > 0) {
                intent.putExtra("NotifyId", -1);// 确保只进去触发一次
                Bundle bundle = intent.getBundleExtra("NotifyDataBundle");
                Map<String, Object> map = null;
                if (bundle != null) {
                    map = (Map<String, Object>) bundle.getSerializable("NotifyDataMap");
                }
                WelneVia.getInstance().callbackNotificationClick(String.valueOf(notifyId), map);
            } else {
                // Without a local id, an activity opened with a google.message_id extra has all
                // its extras forwarded to the notify data receiver.
                String msgId = intent.getStringExtra("google.message_id");
                if (!TextUtils.isEmpty(msgId)) {
                    Map<String, Object> params = getBundleParams(intent);
                    printMap(params);
                    if (params != null) {
                        NotifyDataReceiver nativeNotify = (NotifyDataReceiver) NativeInterface.nativeInterface.getDataReceiver("notify");
                        JSONHelper jsonHelper = new JSONHelper();
                        // title and body start empty and are overwritten by extras of the same
                        // name in the loop below, since later puts replace earlier ones.
                        jsonHelper.put("message_id", (String) params.get("google.message_id"));
                        jsonHelper.put("title", "");
                        jsonHelper.put("body", "");
                        // Every extra value is converted with String.valueOf, so nested types
                        // arrive as their string form.
                        for (Map.Entry<String, Object> entry : params.entrySet()) {
                            jsonHelper.put(entry.getKey(), String.valueOf(entry.getValue()));
                        }
                        nativeNotify.setData("NotifyData", jsonHelper.toString());
                    }
                    // Removing the id means a later resume of the same activity doesn't send the
                    // same data again.
                    intent.removeExtra("google.message_id");
                }
            }
        }

        /**
         * Reads Intent's private mExtras field and then BaseBundle's private mMap field by
         * reflection, returning that map of extras; any reflection failure or missing extras gives
         * null.
         */
        private Map<String, Object> getBundleParams(Intent intent) {
            try {
                Field mExtrasField = Intent.class.getDeclaredField("mExtras");
                mExtrasField.setAccessible(true);
                Bundle mExtras = (Bundle) mExtrasField.get(intent);
                if (mExtras != null) {
                    try {
                        Field mMapField = BaseBundle.class.getDeclaredField("mMap");
                        mMapField.setAccessible(true);
                        return (ArrayMap) mMapField.get(mExtras);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return null;
        }
    }
}
