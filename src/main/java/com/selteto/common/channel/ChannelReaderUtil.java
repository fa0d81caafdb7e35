package com.selteto.common.channel;

import android.content.Context;
import android.text.TextUtils;

import java.util.zip.ZipFile;

/**
 * Reads the channel written into the installed package, in the form "api__position[__x]".
 */
public class ChannelReaderUtil {

    /**
     * The package's archive comment, where the channel is written; null when the package carries
     * none or cannot be read.
     */
    public static String getChannel(Context context) {
        String apk = context.getApplicationInfo().sourceDir;
        if (TextUtils.isEmpty(apk)) return null;
        try (ZipFile zipFile = new ZipFile(apk)) {
            String comment = zipFile.getComment();
            return TextUtils.isEmpty(comment) ? null : comment.trim();
        } catch (Exception e) {
            return null;
        }
    }
}
