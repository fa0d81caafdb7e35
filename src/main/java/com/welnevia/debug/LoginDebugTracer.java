package com.welnevia.debug;

import com.selteto.common.SDKLog;

/**
 * Records the stages of the login path in the log.
 */
public final class LoginDebugTracer {
    private static final String TAG = "LoginDebugTracer";

    private LoginDebugTracer() {
    }

    public static void recordStage(String stage, String detail) {
        SDKLog.i(TAG, stage + " " + detail);
    }
}
