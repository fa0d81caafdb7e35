/*
 * Installs a named plugin file into the app's plugin install path, taking it from the APK's
 * assets/nearme directory or from a downloaded update file, whichever has the higher version above
 * the recorded installed one. installPlugin reads the asset file name and version through a regex,
 * reads the installed and update versions from PluginFrameworkVersionSpUtils, then calls
 * installFromAssetFile or installFromUpdate. Both of those end in commitInstalledPlugin. That
 * method moves the file into place, makes it read-only, records the version, can extract native
 * libraries through extractLibs, and empties the optimized-dex directory. installPlugin,
 * installFromAssetFile and commitInstalledPlugin are static synchronized, so they share the class
 * lock.
 */
package com.nearme.plugin.framework;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PluginLoader {

    /**
     * Left at Java's default of 0. installPlugin returns it when an install attempt does not
     * succeed.
     */
    public static int STATUS_ERROR;
    public static int STATUS_ALREADY_INSTALLED = 1;
    public static int STATUS_INSTALLED = 2;
    private static final String TAG = "PluginLoader";

    /**
     * 安装插件，返回安装状态
     */
    public static synchronized int installPlugin(Context context, String pluginName, String assetName, boolean useAssetBuffer) {
        long installStart = System.currentTimeMillis();

        int status = STATUS_ERROR;

        // Only group 0 (the whole file name) and group 2 (the version digits, parsed as a decimal
        // int below) are read from this pattern.
        Pattern pattern = PathUtils.createPluginPattern(pluginName);

        String[] files = null;
        // When the caller names an asset, it is probed by opening and closing it. If it is
        // missing, the IOException is logged, files stays null, and the whole nearme directory is
        // listed instead.
        if (!TextUtils.isEmpty(assetName)) {
            try {
                context.getAssets().open(getAssetPath(assetName)).close();
                files = new String[]{assetName};
            } catch (IOException e) {
                LogUtils.error(TAG, LogUtils.getExceptionInfo(e));
            }
        }

        if (null == files) {
            try {
                //遍历assets/nearme目录
                files = context.getAssets().list("nearme");
            } catch (IOException e) {
                LogUtils.error(TAG, LogUtils.getExceptionInfo(e));
            }
        }

        //解析文件名字获取具体版本号
        String installAssetFileName = null;
        String assetVersionName = null;
        if (null != files) {
            // The first matching name wins, and any later matches are ignored.
            for (String fileName : files) {
                Matcher matcher = pattern.matcher(fileName);

                if (matcher.matches()) {
                    installAssetFileName = matcher.group(0);
                    assetVersionName = matcher.group(2);
                    break;
                }
            }
        }

        // Integer.MIN_VALUE marks that no version has been installed, as the checks below rely on.
        int curInstalledVersion = PluginFrameworkVersionSpUtils.getInstance(context).getCurInstalledVersion(pluginName);  //安装过

        int assetVersion;
        if (assetVersionName != null) {
            assetVersion = Integer.parseInt(assetVersionName);
        } else {
            // With no asset and nothing installed there is nothing to install, so this fails hard.
            // With something installed, an asset version of MIN_VALUE can never win the
            // comparisons below.
            if (curInstalledVersion == Integer.MIN_VALUE) {
                throw new RuntimeException("请检查 apk assets/nearme目录下是否正确放置了oppo_game_service_xxx.so包。");
            }
            assetVersion = Integer.MIN_VALUE;
        }


        int updateVersion = PluginFrameworkVersionSpUtils.getInstance(context).getUpdateVersion(pluginName);  //是否更新过
        // An update version whose file is not on disk is reset to MIN_VALUE, so it cannot be
        // picked.
        String updatePluginInstallPath = PathUtils.getPluginUpdatePath(context, pluginName, updateVersion);
        if (!TextUtils.isEmpty(updatePluginInstallPath)) {
            File updateFile = new File(updatePluginInstallPath);
            if (!updateFile.exists()) {
                updateVersion = Integer.MIN_VALUE;
            }
        }

        // Example: installed 3, asset 5, update 4 installs from the asset. Installed 3, asset 5,
        // update 6 installs from the update. A tie between asset and update goes to the asset. If
        // neither is above 3, the result is STATUS_ALREADY_INSTALLED.
        if (updateVersion > curInstalledVersion || assetVersion > curInstalledVersion) {
            boolean install = false;
            if (assetVersion < updateVersion) {
                LogUtils.log(TAG, "installPlugin from update curVersion = " + curInstalledVersion + " updateVersion = " + updateVersion);
                install = installFromUpdate(context, pluginName, curInstalledVersion, updateVersion, true);
            } else {
                LogUtils.log(TAG, "installPlugin from assert curVersion = " + curInstalledVersion + " assertVersion = " + assetVersion);
                if (TextUtils.isEmpty(installAssetFileName)) {
                    throw new RuntimeException("请检查 apk assets/nearme目录下是否正确放置了oppo_game_service_xxx.so包。");
                }
                // This can return true without committing anything when the asset is not newer
                // than the installed file. The recheck of the stored version below then keeps the
                // current file from being deleted.
                install = installFromAssetFile(context, installAssetFileName, pluginName, curInstalledVersion, assetVersion, useAssetBuffer);
            }

            if (install) {
                status = STATUS_INSTALLED;
                // The previous version's file is removed only after a successful install, and only
                // if one was recorded and the stored version has moved past it.
                if (Integer.MIN_VALUE != curInstalledVersion
                        && PluginFrameworkVersionSpUtils.getInstance(context).getCurInstalledVersion(pluginName) != curInstalledVersion) {
                    try {
                        File fileInstalled = new File(PathUtils.getPluginInstallPath(context, pluginName, curInstalledVersion));
                        fileInstalled.delete();
                    } catch (IOException e) {
                        LogUtils.error(TAG, LogUtils.getExceptionInfo(e));
                    }
                }
            }
        } else {
            LogUtils.log(TAG, "installPlugin already installed curVersion = " + curInstalledVersion);
            status = STATUS_ALREADY_INSTALLED;
        }
        LogUtils.log(TAG, "installPlugin status = " + status + " time cost is = " + (System.currentTimeMillis() - installStart));
        return status;
    }

    /**
     * Copies the asset to a temp path for the asset version, removing any stale temp file first.
     * It commits only when nothing is installed or the copy's parsed version code is strictly
     * newer. Otherwise it returns the copy result, so true comes back even though no install
     * happened.
     */
    private static synchronized boolean installFromAssetFile(Context context, String assetFileName, String pluginName, int currentVertion, int assertVertion, boolean useAssetBuffer) {
        boolean installFromAssets = false;
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(getAssetPath(assetFileName));

            String apkTempPath = PathUtils.getPluginTempPath(context, pluginName, assertVertion);
            //首先将插件库拷贝至指定的缓存目录
            FileUtil.safelyDeleteFile(apkTempPath);

            installFromAssets = FileUtil.copyFile(inputStream, apkTempPath);

            if (installFromAssets) {
                String currInstallPath = PathUtils.getPluginInstallPath(context, pluginName, currentVertion);
                // 判断比较要不要安装
                if (Integer.MIN_VALUE == currentVertion
                        || !isSameOrOlderVersion(context, currInstallPath,
                        apkTempPath)) {
                    String toBeInstallPath = PathUtils.getPluginInstallPath(context, pluginName, assertVertion);
                    installFromAssets = commitInstalledPlugin(context, toBeInstallPath,
                            apkTempPath, pluginName, assertVertion, useAssetBuffer);//将指定目录的插件文件拷贝至应用目录
                }
            }
        } catch (IOException e) {
            LogUtils.error(TAG, LogUtils.getExceptionInfo(e));
            installFromAssets = false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogUtils.error(TAG, LogUtils.getExceptionInfo(e));
                }
            }
        }
        return installFromAssets;
    }

    /**
     * Returns false when the update file is missing. Returns true without committing when the
     * update's parsed version code is not newer than the installed file's.
     */
    private static boolean installFromUpdate(Context context, String pluginName, int currentVertion, int updateVertion, boolean isForceUpdate) {
        boolean result = false;

        String updatePluginInstallPath = PathUtils.getPluginUpdatePath(context, pluginName,
                updateVertion);
        File tempFile = new File(updatePluginInstallPath);
        if (tempFile.exists()) {
            try {
                String currInstallPath = PathUtils.getPluginInstallPath(context, pluginName, currentVertion);
                // 判断比较要不要安装
                if (!isSameOrOlderVersion(context, currInstallPath,
                        updatePluginInstallPath)) {
                    String installPath = PathUtils.getPluginInstallPath(context, pluginName,
                            updateVertion);
                    result = commitInstalledPlugin(context, installPath,
                            updatePluginInstallPath, pluginName, updateVertion, isForceUpdate);//将指定目录的插件文件拷贝至应用目录
                } else {
                    result = true;
                }
            } catch (IOException e) {
                LogUtils.error(TAG, LogUtils.getExceptionInfo(e));
                result = false;
            }

        }
        return result;
    }

    /**
     * 将临时插件文件移动到安装路径，记录版本，并按需抽取so库
     */
    private static synchronized boolean commitInstalledPlugin(Context cxt, String installFilePatch, String tempFilePath,
                                                             String pluginName, int versionCode, boolean isForceUpdate) {
        boolean result = false;
        try {
            File installFile = new File(installFilePatch);
            // The existing install file is deleted first so the rename below has a free target.
            FileUtil.safelyDeleteFile(installFile);

            File tmpFile = new File(tempFilePath);

            if (tmpFile.exists()) {
                //将临时文件重命名为安装文件
                if (!(result = tmpFile.renameTo(installFile))) {
                    //直接移动失败尝试拷贝，拷贝成功后删除源文件
                    if (FileUtil.copyFile(tempFilePath, installFilePatch)) {
                        // The copy fallback removes the temp file only after the copy succeeded,
                        // so a failed copy leaves the source in place.
                        tmpFile.delete();
                        result = true;
                    }
                }
            }
            if (result) {
                installFile.setReadOnly();
                installFile.setWritable(false);//不可写

                // Installed and update versions are set to the same value. On the next
                // installPlugin call the update therefore no longer exceeds the installed version,
                // and it is not reinstalled.
                PathUtils.updateVersionCache(pluginName, versionCode);
                PluginFrameworkVersionSpUtils.getInstance(cxt).saveCurInstalledVersion(pluginName, versionCode);
                PluginFrameworkVersionSpUtils.getInstance(cxt).saveUpdateVersion(pluginName, versionCode);
                try {

                    // A failed library extraction turns the result false, even though the file and
                    // the recorded versions have already been committed above.
                    if (isForceUpdate) {
                        result = extractLibs(installFilePatch, PathUtils.getLibPath(cxt));
                    }

                    //清理dex优化目录
                    String dexopts = PathUtils.getOptimizedDexPath(cxt);
                    File file_dexopts = new File(dexopts);
                    if (file_dexopts.exists()) {
                        // listFiles may return null. The resulting NullPointerException is caught
                        // below without changing result.
                        File[] list = file_dexopts.listFiles();
                        for (File file2 : list) {
                            FileUtil.safelyDeleteFile(file2);
                        }
                    }
                } catch (NullPointerException e) {
                    LogUtils.error(TAG, LogUtils.getExceptionInfo(e));
                } catch (Exception e) {
                    LogUtils.error(TAG, LogUtils.getExceptionInfo(e));
                    result = false;
                }

            }

        } catch (Exception e) {
            LogUtils.error(TAG, LogUtils.getExceptionInfo(e));
            result = false;
        }

        return result;
    }

    /**
     * True only when both files yield a version code other than -1 and the new code is at most the
     * current one. Example: current 120, new 120 gives true, so the install is skipped. If either
     * file is unreadable, the result is false and the install proceeds.
     */
    private static boolean isSameOrOlderVersion(Context context, String currentApkPath, String newApkPath) {

        int currentAppVersionCode = ApkFileParser.getVersionCode(context, currentApkPath);
        int newAppVersionCode = ApkFileParser.getVersionCode(context, newApkPath);

        return -1 != currentAppVersionCode
                && -1 != newAppVersionCode
                && newAppVersionCode <= currentAppVersionCode;
    }

    /**
     * Makes two passes over the archive. The first pass picks a single ABI directory name. The
     * second copies only the files under it, flattened into the lib directory. If the first pass
     * finishes but finds no matching ABI, nothing is extracted and true is returned.
     */
    private static boolean extractLibs(String installedPath, String libDir) {
        long start = System.currentTimeMillis();
        ZipFile zipFile = null;
        boolean exit = false;
        String instructionSet = null;
        String path = libDir;

        // The trailing separator is stripped so that the canonical-prefix checks compare against
        // the bare directory path.
        if (path.endsWith(File.separator)) {
            path = path.substring(0, path.lastIndexOf(File.separator));
        }

        try {
            zipFile = new ZipFile(installedPath);
            Enumeration<?> e = zipFile.entries();
            while (e.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) e.nextElement();
                String entryName = entry.getName();

                if (entryName.endsWith(File.separator)) {
                    continue;
                }

                File dstFile = new File(path, entryName);
                // The entry's canonical path must start with the lib directory. An entry such as
                // ../x throws a RuntimeException, which is not caught in this method and reaches
                // the caller.
                if (!dstFile.getCanonicalPath().startsWith(path)) {
                    //校验不合格就不要安装
                    throw new RuntimeException("不允许非法文件写入");
                }

                File tmpFile = dstFile;

                while (null != tmpFile) {
                    // Each entry's path components are walked from the leaf upward. A component
                    // equal to CPU_ABI always takes over, even from a choice made by an earlier
                    // entry. CPU_ABI2, or armeabi/armeabi-v7a on x86 devices, is taken only when
                    // nothing has been chosen yet. Example: with CPU_ABI arm64-v8a and CPU_ABI2
                    // armeabi-v7a, lib/armeabi-v7a/a.so picks v7a, and a later lib/arm64-v8a/a.so
                    // replaces it.
                    if (tmpFile.getName().equals(Build.CPU_ABI)) {
                        instructionSet = Build.CPU_ABI;
                        break;
                    } else if (tmpFile.getName().equals(Build.CPU_ABI2) && instructionSet == null) {
                        instructionSet = Build.CPU_ABI2;
                    } else if (Build.CPU_ABI.equals("x86")
                            && null == instructionSet
                            && (tmpFile.getName().equals("armeabi")
                            || tmpFile.getName().equals("armeabi-v7a"))) {//兼容模拟器，搭载了intel芯片的虚拟机 ，在没有匹配X86中使用arm-v7a
                        instructionSet = tmpFile.getName();
                    }

                    tmpFile = tmpFile.getParentFile();
                }
            }
            exit = true;
        } catch (IOException err) {
            LogUtils.error(TAG, LogUtils.getExceptionInfo(err));
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    LogUtils.error(TAG, LogUtils.getExceptionInfo(e));
                }
            }
        }

        // exit is reset so the result reflects only the second pass.
        if (exit && (null != instructionSet)) {
            FileOutputStream fos = null;
            InputStream is = null;
            zipFile = null;

            exit = false;
            boolean extractOk = true;
            try {
                zipFile = new ZipFile(installedPath);
                byte[] buffer = new byte[4096];

                Enumeration<?> e = zipFile.entries();
                while (e.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) e.nextElement();
                    String entryName = entry.getName();

                    if (entryName.endsWith(File.separator)) {
                        continue;
                    }

                    File dstFile = new File(path, entryName);
                    if (!dstFile.getCanonicalPath().startsWith(path)) {
                        //校验不合格就不要安装
                        throw new RuntimeException("不允许非法文件写入");
                    }
                    int count;
                    String name = entryName;

                    // Only the name after the last separator is kept, so lib/arm64-v8a/libx.so is
                    // written as libx.so directly in the lib directory. Two target-ABI files with
                    // the same name overwrite each other.
                    int p = entryName.lastIndexOf(File.separator);
                    if (p != -1) {
                        name = entryName.substring(p + 1);
                    }

                    File distFile = new File(path, name);

                    File tmpFile = dstFile;
                    boolean isTargetInstructionSet = false;

                    while (null != tmpFile) {
                        if (tmpFile.getName().equals(instructionSet)) {
                            isTargetInstructionSet = true;
                            break;
                        }
                        tmpFile = tmpFile.getParentFile();
                    }

                    //不是目标ABI不解压
                    if (!isTargetInstructionSet) {
                        continue;
                    }

                    // distFile's parent is the lib directory itself, which is created here if it
                    // is missing.
                    distFile.getParentFile().mkdirs(); //先创建目标目录
                    try {
                        is = zipFile.getInputStream(entry);
                        fos = new FileOutputStream(distFile);

                        // Copies through the shared 4096-byte buffer until read returns 0 or -1.
                        while ((count = is.read(buffer)) > 0) {
                            fos.write(buffer, 0, count);
                        }
                    } catch (IOException eIn) {
                        LogUtils.error(TAG, LogUtils.getExceptionInfo(eIn));
                        extractOk = false;
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e2) {
                                LogUtils.error(TAG, LogUtils.getExceptionInfo(e2));
                            }
                        }

                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e3) {
                                LogUtils.error(TAG, LogUtils.getExceptionInfo(e3));
                            }
                        }

                        fos = null;
                        is = null;
                    }

                    // The first entry that fails to copy stops the loop. Files already written
                    // stay in place, and the method returns false.
                    if (!extractOk) {
                        break;
                    }
                }
                exit = extractOk;
            } catch (IOException err) {
                LogUtils.error(TAG, LogUtils.getExceptionInfo(err));
            } finally {
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException e) {
                        LogUtils.error(TAG, LogUtils.getExceptionInfo(e));
                    }
                }
            }
        }

        long cost = System.currentTimeMillis() - start;
        LogUtils.log(TAG, "PluginLoader extractLibs time cost is : " + cost);

        return exit;
    }

    /**
     * Builds the relative asset path nearme/<fileName>, which AssetManager.open expects.
     */
    private static String getAssetPath(String fileName) {
        return "nearme" + File.separator + fileName;
    }
}
