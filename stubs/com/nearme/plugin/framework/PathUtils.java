/* Stand-in for the OPPO GameCenter SDK (vendor AAR, not on any registry): the part of it the in-tree GameCenterInternal, PluginLoader and ProxyInstrumentation call. */
package com.nearme.plugin.framework;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Where a plugin lives: "name.so" installs as plugins/name_VERSION.so; updates and temp copies
 * have their own folders.
 */
public class PathUtils {
    private static final Map<String, Integer> VERSION_CACHE = new HashMap<>();

    /**
     * Matches "name_VERSION.ext" for a plugin "name.ext": group 1 the name, group 2 the version.
     */
    public static Pattern createPluginPattern(String pluginName) {
        int dot = pluginName.lastIndexOf('.');
        String base = dot < 0 ? pluginName : pluginName.substring(0, dot);
        String ext = dot < 0 ? "" : pluginName.substring(dot);
        return Pattern.compile("(" + Pattern.quote(base) + ")_(\\d+)" + Pattern.quote(ext));
    }

    public static String getPluginUpdatePath(Context context, String pluginName, int version) {
        if (version == Integer.MIN_VALUE) {
            return null;
        }
        return new File(dir(context, "plugin_update"), fileName(pluginName, version)).getPath();
    }

    public static String getPluginInstallPath(Context context, String pluginName, int version) throws IOException {
        File dir = dir(context, "plugins");
        if (!dir.isDirectory()) {
            throw new IOException("can't create " + dir);
        }
        return new File(dir, fileName(pluginName, version)).getPath();
    }

    public static String getPluginTempPath(Context context, String pluginName, int version) {
        return new File(dir(context, "plugin_temp"), fileName(pluginName, version)).getPath();
    }

    public static synchronized void updateVersionCache(String pluginName, int version) {
        VERSION_CACHE.put(pluginName, version);
    }

    public static String getLibPath(Context context) {
        return dir(context, "plugin_lib").getPath() + File.separator;
    }

    public static String getOptimizedDexPath(Context context) {
        return dir(context, "plugin_dex").getPath();
    }

    private static File dir(Context context, String name) {
        File dir = context.getDir(name, Context.MODE_PRIVATE);
        dir.mkdirs();
        return dir;
    }

    private static String fileName(String pluginName, int version) {
        int dot = pluginName.lastIndexOf('.');
        return dot < 0 ? pluginName + "_" + version
                : pluginName.substring(0, dot) + "_" + version + pluginName.substring(dot);
    }
}
