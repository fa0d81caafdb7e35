/*
 * Persists a locale and a login string in one private SharedPreferences file. Writes use apply(),
 * which returns at once and saves to disk in the background. Later reads in the same process
 * already see the new values. A locale survives only when both its language and its country were
 * non-empty when saved.
 */
package com.welnevia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class Storage {
    /**
     * Key for the login string, kept in the same file as the locale keys.
     */
    private static final String Login_info="Login_Info";
    /**
     * File name used by every accessor through getSharedPreferences.
     */
    private static final String SP_NAME="Game_Sdk";
    public static void saveLanguage(Context context, Locale language){
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        // Only the language and country are stored, so any variant or script is lost.
        editor.putString("Language", language.getLanguage());
        editor.putString("Country", language.getCountry());
        editor.apply();
    }

    public static void clearLanguage(Context context){
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.remove("Language");
        editor.remove("Country");
        editor.apply();
    }

    public static Locale getLanguage(Context context){
        SharedPreferences sp = getSharedPreferences(context);
        String language = sp.getString("Language","");
        String country = sp.getString("Country","");

        // Both parts must be non-empty; for example, a saved language "en" with country "" returns
        // null, not an English locale.
        if(null != language && null !=country && ! language.equals("") && !country.equals(""))
            return  new Locale(language, country);
        else
            return null;
    }


    public static String getLoginInfo(Context context) {
        // Returns an empty string when no login has ever been set.
        return getSharedPreferences(context).getString(Login_info, "");
    }

    public static void setLoginInfo(Context context,String info) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(Login_info, info);
        editor.apply();
    }


    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Writes any string key into the same file, using the same apply() behaviour as the public
     * setters.
     */
    private static void save(Context context,String key, String value) {
        SharedPreferences.Editor edit = getSharedPreferences(context).edit();
        edit.putString(key,value);
        edit.apply();
    }

    /**
     * Removes one key from the same file; removing a key that is not present changes nothing.
     */
    private static void delete(Context context,String key) {
        SharedPreferences.Editor edit = getSharedPreferences(context).edit();
        edit.remove(key);
        edit.apply();
    }



}
