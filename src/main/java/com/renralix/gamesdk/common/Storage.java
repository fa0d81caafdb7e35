/*
 * Persists small key-value settings in one private SharedPreferences file obtained from the
 * Gamesdk singleton's application context. Every call looks the file up again. While that context
 * is null, reads return the caller's default and writes or deletes are dropped without error.
 * Writes go through apply, so the new value is visible to reads at once while the disk write
 * finishes in the background.
 */
package com.renralix.gamesdk.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.renralix.gamesdk.Gamesdk;

public class Storage {

    private static final String NAME = "renralix_game_sdk";
    public static final String KEY_EMAIL = "email_account";

    public static final String KEY_USER_INFO = "user_info";
    public static final String KEY_LOGIN_DATE = "login_date";
    public static final String KEY_LOGIN_TYPE = "ACCOUNT_TYPE";

    public static void del(String key) {

        SharedPreferences.Editor editor = getEditor();
        if (editor != null) {
            editor.remove(key).apply();
        }
    }

    /**
     * Returns a boxed Long that is never null, since the fallback is the primitive default. As
     * with the other getters, reading a key that was saved with a different type throws
     * ClassCastException from SharedPreferences.
     */
    public static Long getLong(String key, long defaultValue) {

        SharedPreferences preferences = getSharedPreferences();
        if (preferences == null) return defaultValue;
        return preferences.getLong(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {

        SharedPreferences preferences = getSharedPreferences();
        if (preferences == null) return defaultValue;
        return preferences.getInt(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {

        SharedPreferences preferences = getSharedPreferences();
        if (preferences == null) return defaultValue;
        return preferences.getBoolean(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {

        SharedPreferences preferences = getSharedPreferences();
        if (preferences == null) return defaultValue;
        return preferences.getString(key, defaultValue);
    }

    public static void save(String key, long value) {

        SharedPreferences.Editor editor = getEditor();
        if (editor != null) {
            editor.putLong(key, value).apply();
        }
    }

    /**
     * Saving the same key through another overload replaces the stored type, which changes which
     * getter can read it.
     */
    public static void save(String key, int value) {

        SharedPreferences.Editor editor = getEditor();
        if (editor != null) {
            editor.putInt(key, value).apply();
        }
    }

    public static void save(String key, boolean value) {

        SharedPreferences.Editor editor = getEditor();
        if (editor != null) {
            editor.putBoolean(key, value).apply();
        }
    }

    /**
     * Passing a null value removes the key, per SharedPreferences.Editor, so a later getString
     * returns the default.
     */
    public static void save(String key, String value) {

        SharedPreferences.Editor editor = getEditor();
        if (editor != null) {
            editor.putString(key, value).apply();
        }
    }

    private static SharedPreferences getSharedPreferences() {

        Context appContext = Gamesdk.getInstance().getAppContext();
        return appContext == null ? null : appContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor() {

        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences == null ? null : sharedPreferences.edit();
    }
}
