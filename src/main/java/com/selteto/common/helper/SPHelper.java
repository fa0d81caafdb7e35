/*
 * Stores and reads small values in private SharedPreferences files, by default the file named by
 * SP_NAME and otherwise the one passed as fileName. Most methods fetch the application Context
 * from Common.get() and, when it is null, do nothing or return the caller's default. The
 * saveParams and getParams overloads take a Context directly instead. Writes go through apply(),
 * so later reads see the new value at once while the disk write happens in the background. The
 * GUID helpers match up because saveGUID writes to SP_NAME explicitly and getGUID reads the
 * default file, which is the same file.
 */
package com.selteto.common.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.selteto.common.Common;

/**
 * SharedPreferences辅助类
 */
public class SPHelper {

    private static final String TAG = "CommonSPHelper";

    /**
     * Default file name, used whenever no file name, or a null one, is given.
     */
    private static final String SP_NAME = "WelneVia";
    private static final String KEY_GUID = "uuid";

    /**
     * 获取uuid的方法
     */
    public static String getGUID() {
        // Returns "" both when there is no context and when no GUID has been saved yet.
        Context context = Common.get().getContext();
        if (null == context) return "";

        return SPHelper.get(KEY_GUID, "");
    }

    /**
     * 保存uuid的方法
     */
    public static void saveGUID(String guid) {
        SPHelper.save(SP_NAME, KEY_GUID, guid);
    }

    /**
     * A null fileName maps to the default file inside getSP.
     */
    public static void save(String fileName, String key, String value) {
        Context context = Common.get().getContext();
        if (null == context) return;

        SharedPreferences defaultSp = getSP(context, fileName);
        defaultSp.edit().putString(key, value).apply();
    }

    public static void save(String fileName, String key, long value) {
        Context context = Common.get().getContext();
        if (null == context) return;

        SharedPreferences sp = getSP(context, fileName);
        sp.edit().putLong(key, value).apply();
    }

    public static int get(String fileName, String key, int defaultValue) {
        Context context = Common.get().getContext();
        if (null == context) return defaultValue;

        SharedPreferences defaultSp = getSP(context, fileName);
        return defaultSp.getInt(key, defaultValue);
    }

    public static String get(String fileName, String key, String defaultValue) {
        Context context = Common.get().getContext();
        if (null == context) return defaultValue;

        SharedPreferences defaultSp = getSP(context, fileName);
        return defaultSp.getString(key, defaultValue);
    }

    public static boolean get(String fileName, String key, boolean defaultValue) {
        Context context = Common.get().getContext();
        if (null == context) return defaultValue;

        SharedPreferences defaultSp = getSP(context, fileName);
        return defaultSp.getBoolean(key, defaultValue);
    }

    public static String get(String key, String defaultValue) {
        Context context = Common.get().getContext();
        if (null == context) return defaultValue;

        SharedPreferences defaultSp = getSP(context);
        return defaultSp.getString(key, defaultValue);
    }

    /**
     * A key must be read with the same type it was stored with. SharedPreferences throws
     * ClassCastException when, for example, a key written by save(key, long) is read through
     * get(key, int).
     */
    public static int get(String key, int defaultValue) {
        Context context = Common.get().getContext();
        if (null == context) return defaultValue;

        SharedPreferences defaultSp = getSP(context);
        return defaultSp.getInt(key, defaultValue);
    }

    public static long get(String key, long defaultValue) {
        Context context = Common.get().getContext();
        if (null == context) return defaultValue;

        SharedPreferences defaultSp = getSP(context);
        return defaultSp.getLong(key, defaultValue);
    }

    public static boolean get(String key, boolean defaultValue) {
        Context context = Common.get().getContext();
        if (null == context) return defaultValue;

        SharedPreferences defaultSp = getSP(context);
        return defaultSp.getBoolean(key, defaultValue);
    }

    public static void save(String key, String value) {
        Context context = Common.get().getContext();
        if (null == context) return;

        SharedPreferences defaultSp = getSP(context);
        defaultSp.edit().putString(key, value).apply();
    }

    public static void save(String key, int value) {
        Context context = Common.get().getContext();
        if (null == context) return;

        SharedPreferences defaultSp = getSP(context);
        defaultSp.edit().putInt(key, value).apply();
    }

    public static void save(String key, long value) {
        Context context = Common.get().getContext();
        if (null == context) return;

        SharedPreferences defaultSp = getSP(context);
        defaultSp.edit().putLong(key, value).apply();
    }

    public static void save(String key, boolean value) {
        Context context = Common.get().getContext();
        if (null == context) return;

        SharedPreferences defaultSp = getSP(context);
        defaultSp.edit().putBoolean(key, value).apply();
    }

    /**
     * Removes the key from the default file only; del(fileName, key) targets another file.
     */
    public static void del(String key) {
        Context context = Common.get().getContext();
        if (null == context) return;

        SharedPreferences defaultSp = getSP(context);
        defaultSp.edit().remove(key).apply();
    }

    public static void del(String fileName, String key) {
        Context context = Common.get().getContext();
        if (null == context) return;

        SharedPreferences defaultSp = getSP(context, fileName);
        defaultSp.edit().remove(key).apply();
    }

    /**
     * Unlike the methods above, these use the given context directly with no null check, and they
     * always work on the default file.
     */
    public static void saveParams(Context context, String key, boolean values) {
        SharedPreferences sp = getSP(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, values);
        editor.apply();
    }

    public static boolean getParams(Context context, String key, boolean defValue) {
        SharedPreferences sp = getSP(context);
        return sp.getBoolean(key, defValue);
    }

    public static void saveParams(Context context, String key, String values) {
        SharedPreferences sp = getSP(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, values);
        editor.apply();
    }

    public static String getParams(Context context, String key, String defValue) {
        SharedPreferences sp = getSP(context);
        return sp.getString(key, defValue);
    }

    /**
     * A null filename falls back to SP_NAME. MODE_PRIVATE limits the file to this app.
     */
    public static SharedPreferences getSP(Context context, String filename) {
        if (null == filename) filename = SP_NAME;
        return context.getSharedPreferences(filename, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSP(Context context) {
        return getSP(context, SP_NAME);
    }

}
