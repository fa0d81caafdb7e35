/* Stand-in for the OPPO GameCenter SDK (vendor AAR, not on any registry): the part of it the in-tree GameCenterInternal, PluginLoader and ProxyInstrumentation call. */
package com.nearme.plugin.framework;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    public static void safelyDeleteFile(String path) {
        if (path != null) {
            safelyDeleteFile(new File(path));
        }
    }

    public static void safelyDeleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    public static boolean copyFile(InputStream in, String destPath) {
        File dest = new File(destPath);
        dest.getParentFile().mkdirs();
        byte[] buffer = new byte[8192];
        try (OutputStream out = new FileOutputStream(dest)) {
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            LogUtils.error("FileUtil", LogUtils.getExceptionInfo(e));
            return false;
        }
    }

    public static boolean copyFile(String srcPath, String destPath) {
        try (InputStream in = new FileInputStream(srcPath)) {
            return copyFile(in, destPath);
        } catch (IOException e) {
            LogUtils.error("FileUtil", LogUtils.getExceptionInfo(e));
            return false;
        }
    }
}
