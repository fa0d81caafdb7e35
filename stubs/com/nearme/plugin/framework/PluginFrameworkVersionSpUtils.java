/* Stand-in for the OPPO GameCenter SDK (vendor AAR, not on any registry): the part of it the in-tree GameCenterInternal, PluginLoader and ProxyInstrumentation call. */
package com.nearme.plugin.framework;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The installed and the downloaded plugin versions, kept across starts; Integer.MIN_VALUE when
 * there is none.
 */
public class PluginFrameworkVersionSpUtils {
    private static PluginFrameworkVersionSpUtils instance;
    private final SharedPreferences preferences;

    private PluginFrameworkVersionSpUtils(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("plugin_framework_version", Context.MODE_PRIVATE);
    }

    public static synchronized PluginFrameworkVersionSpUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PluginFrameworkVersionSpUtils(context);
        }
        return instance;
    }

    public int getCurInstalledVersion(String pluginName) {
        return preferences.getInt("installed_" + pluginName, Integer.MIN_VALUE);
    }

    public int getUpdateVersion(String pluginName) {
        return preferences.getInt("update_" + pluginName, Integer.MIN_VALUE);
    }

    public void saveCurInstalledVersion(String pluginName, int version) {
        preferences.edit().putInt("installed_" + pluginName, version).apply();
    }

    public void saveUpdateVersion(String pluginName, int version) {
        preferences.edit().putInt("update_" + pluginName, version).apply();
    }
}
