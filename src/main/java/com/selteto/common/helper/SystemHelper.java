/*
 * Tells whether the calling thread runs the main looper.
 */
package com.selteto.common.helper;

import android.os.Looper;

public class SystemHelper {

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
