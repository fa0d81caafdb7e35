package com.welnevia.debug;

import com.selteto.common.SDKLog;

/**
 * Trace log of the role choose flow: one line per event with its detail.
 */
public final class RoleChooseTrace {
    private static final String TAG = "RoleChooseTrace";

    private RoleChooseTrace() {
    }

    public static void trace(String event, String detail) {
        SDKLog.i(TAG, event + " " + detail);
    }
}
