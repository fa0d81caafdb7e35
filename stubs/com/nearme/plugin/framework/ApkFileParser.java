/* Stand-in for the OPPO GameCenter SDK (vendor AAR, not on any registry): the part of it the in-tree GameCenterInternal, PluginLoader and ProxyInstrumentation call. */
package com.nearme.plugin.framework;

import android.content.Context;
import android.content.pm.PackageInfo;

public class ApkFileParser {

    /**
     * The version code of the APK at the path, -1 when it can't be read.
     */
    public static int getVersionCode(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? -1 : info.versionCode;
    }
}
