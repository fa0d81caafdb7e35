/*
 * Small Android utilities that take the application context from Common. They convert dp to
 * pixels, write a bitmap as a JPEG into the shared image collection, and ask the media scanner to
 * index a file, then rewrite its stored timestamps. They also check whether the current process is
 * the app's main one. The methods share no state and can be called in any order.
 */
package com.selteto.common.helper;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.selteto.common.Common;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class CommonHelper {
    /**
     * Uses the system-wide display density rather than an activity's, and adds 0.5 before
     * truncating so positive results round to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 = 28
     * px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static void saveBitmapPhoto(Bitmap bmp) {
        ContentResolver localContentResolver = Common.get().getContext().getContentResolver();
        ContentValues localContentValues = new ContentValues();
        localContentValues.put(MediaStore.Images.Media.DISPLAY_NAME, "用户名和密码.png");//名称
        localContentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");//格式
        // insert creates the MediaStore row first and returns null on failure, in which case
        // nothing is written. Otherwise the JPEG bytes at quality 100 are streamed into the new
        // entry, and try-with-resources closes the stream.
        Uri insertUri = localContentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, localContentValues);
        if (insertUri != null) {
            try (OutputStream os = localContentResolver.openOutputStream(insertUri)) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void scanSingleFile(File file) {
        Context context = Common.get().getContext();

        // Once the scan finishes, the callback re-reads the indexed row and rewrites the
        // timestamps that look too long.
        MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                ContentResolver resolver = context.getContentResolver();
                Cursor c = resolver.query(uri, null, null, null, null);
                long modified = 0;
                long added = 0;
                if (c != null && c.moveToFirst()) {
                    int timeModCol = c.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
                    modified = c.getLong(timeModCol);
                    int timeAddCol = c.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED);
                    added = c.getLong(timeAddCol);
                }
                if (c != null) {
                    c.close();
                }

                // Convert millisecond timestamps to seconds
                ContentValues values = new ContentValues();
                // DATE_MODIFIED is divided by 1000 when it has more than 10 digits, DATE_ADDED
                // only when it has more than 13. For example 12345678901 (11 digits) would become
                // 12345678 as a modified time but stay unchanged as an added time.
                if (modified > 0 && Long.toString(modified).length() > 10) {
                    values.put(MediaStore.MediaColumns.DATE_MODIFIED, modified / 1000);
                }
                if (added > 0 && Long.toString(added).length() > 13) {
                    values.put(MediaStore.MediaColumns.DATE_ADDED, added / 1000);
                }
                // update runs only when at least one column needed rewriting.
                if (values.size() > 0) {
                    resolver.update(uri, values, null, null);
                }
            }
        });
    }

    public static boolean isMainProcess(Context context) {
        String packageName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        boolean isMain = false;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Stops at the entry whose pid is this process. It counts as main only when that entry's
        // name equals the package name. A secondary process, whose name carries a suffix after the
        // package name, returns false, as does a pid missing from the list.
        for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
            if (process.pid == myPid) {
                String processName = process.processName;
                if (processName != null && processName.equals(packageName)) {
                    isMain = true;
                }
                break;
            }
        }

        return isMain;
    }
}
