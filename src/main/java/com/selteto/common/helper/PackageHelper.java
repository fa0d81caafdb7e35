/*
 * Reads information about the application's own package through PackageManager and
 * ActivityManager, such as manifest meta-data, name, version and process identity. Most methods
 * take their Context from Common.get(), while the meta-data, launcher and process methods use the
 * one passed in. Most lookups catch package-not-found and similar failures and return a fallback
 * rather than throwing: "" or 0 for most values, null for the app name, and the caller's default
 * for meta-data numbers and flags.
 */
package com.selteto.common.helper;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.selteto.common.AppConfig;
import com.selteto.common.Common;

import java.util.List;

public class PackageHelper {
    /**
     * 获取String类型的Meta值
     */
    public static String getMetaDataStr(Context context, String key) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // GET_META_DATA is needed for applicationInfo.metaData to be filled in; without it the
            // bundle is null.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            // A missing key gives null here. "" is returned when there is no meta-data or the
            // package lookup fails.
            if (bundle == null) return "";
            return bundle.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取int类型的Meta值
     */
    public static int getMetaDataInt(Context context, String key, int default_value) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            // default_value applies for a missing key, no meta-data or a failed package lookup.
            if (bundle == null) return default_value;
            // Bundle.getInt also returns default_value when the key holds a value of another type,
            // such as a string.
            return bundle.getInt(key, default_value);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return default_value;
    }

    /**
     * 获取Boolean类型的Meta值
     */
    public static boolean getMetaDataBool(Context context, String key, boolean default_value) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            // default_value applies for a missing key, no meta-data or a failed package lookup.
            if (bundle == null) return default_value;
            return bundle.getBoolean(key, default_value);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return default_value;
    }


    /**
     * 获取包名
     */
    public static String getPackageName() {
        // Starts as "", so any failure below, including a null Common context, yields an empty
        // name.
        String pkg = "";
        try {
            Context context = Common.get().getContext();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

            if (null != packInfo.packageName)
                pkg = packInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pkg;
    }

    /**
     * 获取应用名称
     */
    public static String getAppName() {
        try {
            Context context = Common.get().getContext();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // labelRes is 0 when the label is a literal string; the label is then read from the
            // package manager.
            int labelRes = packInfo.applicationInfo.labelRes;
            if (labelRes == 0) return packageManager.getApplicationLabel(packInfo.applicationInfo).toString();
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // App-name lookup failures give null here, unlike the "" the other string lookups return.
        return null;
    }


    /**
     * 获取对应的app版本号
     */
    public static String getAppVersion() {
        Context context = Common.get().getContext();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo;
        try {
            // The lookup goes through getPackageName(). If that returned "", the lookup throws
            // NameNotFoundException and "" is returned. An empty versionName also gives "".
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String appVersion = packInfo.versionName;
            if (null != appVersion && appVersion.length() >= 1) {
                return appVersion;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取对应的app版本号
     */
    public static int getAppVersionCode() {
        Context context = Common.get().getContext();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // Reads the int versionCode field, and 0 is returned when the package cannot be read.
            return packInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取启动Activity类名
     */
    public static String getMainActivity(Context ctx) {
        PackageManager manager = ctx.getPackageManager();
        // Without a launcher activity there is no launch intent, and "" is returned.
        Intent intent = manager.getLaunchIntentForPackage(ctx.getPackageName());
        ComponentName component = intent != null ? intent.getComponent() : null;
        if (null != component) {
            return component.getClassName();
        }
        return "";
    }

    /**
     * 判断主进程
     */
    public static boolean isMainProcess(Context context) {
        String processName = null;
        try {
            // Searches the running app processes for the one whose pid equals this process's pid.
            // If none matches, processName stays null and the result is false.
            int pid = android.os.Process.myPid();
            @SuppressLint("ServiceCast")
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // A null list from getRunningAppProcesses throws inside the loop and is caught, which
            // also gives false.
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcessInfo : runningAppProcesses) {
                if (appProcessInfo.pid == pid) {
                    processName = appProcessInfo.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The main process is the one whose process name equals the package name. A secondary
        // process, such as one named "pkg:remote", compares unequal.
        return getPackageName().equals(processName);
    }

    /**
     * 是否是OPPO渠道包
     */
    public static boolean isOppoChannel() {
        // True when the configured SDK channel equals "oppo" exactly, with case counting, or when
        // the package name ends with the given suffix.
        return AppConfig.getInstance().getSdkChannel().equals("oppo") || getPackageName().endsWith("nearme.gamecenter");
    }
}
