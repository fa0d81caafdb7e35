/*
 * Keeps pending BambooLog entries in an in-memory list and mirrors it to a cache-dir file that
 * holds one JSON object per line. It hooks into activity lifecycle callbacks: each resume merges
 * the file's entries into the list, and each save-instance-state rewrites the file from the list.
 * Duplicates are dropped by BambooLog.equals, which compares only time and random, so reloading
 * the same file does not multiply entries.
 */
package com.selteto.common.exception;

import android.app.Activity;
import android.os.Bundle;

import com.selteto.common.ActivityLifecycleCallback;
import com.selteto.common.Common;
import com.selteto.common.SDKLog;
import com.selteto.common.net.HttpCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * <p/>
 * 日志内容和文件缓存的适配放置
 */
public class LoggerStorage extends ActivityLifecycleCallback {

    private static final String TAG = "LoggerStorage";

    private static final String FILE_NAME = "CommonLog";

    private final ArrayList<BambooLog> bambooLogList = new ArrayList<>();


    public LoggerStorage() {
        Common.get().registerLifecycleCallback(this);
    }


    /**
     * 保存日志
     */
    public synchronized void save(BambooLog bambooLog) {
        // contains uses equals, so an entry already present with the same time and random is not
        // added twice.
        if (!bambooLogList.contains(bambooLog)) {
            bambooLogList.add(bambooLog);
        }
        testPrint("保存日志", bambooLogList);
    }


    /**
     * 删除日志
     */
    public synchronized void delete(BambooLog log) {
        // remove also matches by equals, so a copy parsed back from the file is removed too.
        bambooLogList.remove(log);
        testPrint("删除日志", bambooLogList);
    }


    public synchronized void reportLocalLogger() {
    }


    @Override
    public void onActivityResumed(Activity activity) {
        getLogFromFile();
        SDKLog.i(TAG, "本地缓存日志数量：" + bambooLogList.size());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        saveToFile();
    }

    private void getLogFromFile() {
        testPrint("文件读取之前", bambooLogList);
        File file = getFile();
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
            String curStr;
            while ((curStr = bufferedReader.readLine()) != null) {
                // Each line is one serialized BambooLog; a line that fails to parse still yields
                // an object holding the fields read before the error.
                BambooLog log = BambooLog.create(curStr);
                if (!bambooLogList.contains(log)) {
                    bambooLogList.add(log);
                }
            }
            testPrint("文件读取之后", bambooLogList);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void saveToFile() {
        testPrint("需要保存到磁盘的日志", bambooLogList);
        File file = getFile();
        String data = "";
        // With an empty list, data stays empty and the file is truncated to zero bytes.
        if (bambooLogList.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (BambooLog log : bambooLogList) {
                sb.append(log.serialization()).append("\n");
            }
            data = sb.toString();
        }

        FileOutputStream fileOutputStream = null;

        try {
            // Opened without append, so after a successful write the file holds exactly the
            // current list.
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(data.getBytes());
            fileOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private File getFile() {
        File cacheFile = Common.get().getContext().getCacheDir();
        // The file is created empty on first use, so the reader finds a file even before the first
        // save.
        File file = new File(cacheFile.getAbsolutePath(), FILE_NAME);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }


    private void testPrint(String place, ArrayList<BambooLog> bambooLogList) {
    }


    public class LogHttpCallback implements HttpCallback {

        private BambooLog bambooLog;

        public LogHttpCallback(BambooLog bambooLog) {
            this.bambooLog = bambooLog;
        }

        @Override
        public void onSuccess(String response) {
            // Drops the entry this callback was built for once its upload succeeds; a failure
            // leaves it in the list.
            delete(bambooLog);
        }

        @Override
        public void onFail(int code, String message) {

        }
    }

}
