/*
 * Fetches an image from a URL in the background and hands the decoded bitmap to a callback.
 * loadUrlPicture checks its arguments and queues a task through BambooTask. That task calls
 * getBitmap, which opens the connection, decodes the stream and closes it. Every failure reaches
 * callback.onError with code -1.
 */
package com.selteto.common.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selteto.common.BambooTask;
import com.selteto.common.BambooTaskCallback;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class BitmapHelper {

    public static void loadUrlPicture(final String url, final BambooTaskCallback<Bitmap> callback) {
        // With no callback there is nowhere to report a result, so the call does nothing.
        if (null == callback) {
            return;
        }

        // A null or empty URL is reported through onError at once, on the calling thread, without
        // queueing a task.
        if (null == url || url.length() < 1) {
            callback.onError(-1, "Load picture error");
            return;
        }

        BambooTask.addATask(() -> {
            Bitmap map;

            try {
                map = getBitmap(url);
            } catch (Exception e) {
                map = null;
                e.printStackTrace();
            }

            // getBitmap returns null both on an I/O failure and when the stream cannot be decoded
            // as an image, so both cases end in onError.
            if (null != map) {
                callback.onComplete(map);
            } else {
                callback.onError(-1, "Load picture error");
            }
        });
    }

    private static Bitmap getBitmap(String urlStr) {
        Bitmap bitmap = null;
        InputStream inputStream = null;

        try {
            URL url = new URL(urlStr);
            URLConnection connection = url.openConnection();
            // Both the connect and the read phase give up after 15000 ms.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoInput(true);
            connection.connect();
            inputStream = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

}
