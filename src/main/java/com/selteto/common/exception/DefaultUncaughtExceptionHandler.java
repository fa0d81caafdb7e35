/*
 * Replaces the process-wide uncaught exception handler: a crash is first reported through
 * ErrorReporter and then passed on to the handler that was installed before. The crashing thread
 * waits 3000 ms for the upload. An AtomicBoolean lets only one path, the upload callback or the
 * code after the wait, call the previous handler. A main-looper Handler kills the process or shows
 * a crash toast when it receives the matching message code.
 */
package com.selteto.common.exception;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.selteto.common.Common;
import com.selteto.common.R;
import com.selteto.common.helper.SystemHelper;
import com.selteto.common.net.HttpCallback;

import java.util.concurrent.atomic.AtomicBoolean;

public class DefaultUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Handler handler;
    private static final String TAG = "UncaughtException";

    private static final int MSG_TERMINATION = 100;
    private static final int MSG_SHOW_TOAST = 101;

    /**
     * The default handler from before this one was installed; each crash is passed to it after the
     * report attempt.
     */
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

    public DefaultUncaughtExceptionHandler(Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        this.uncaughtExceptionHandler = uncaughtExceptionHandler;
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_TERMINATION) {
                    termination();
                } else if (msg.what == MSG_SHOW_TOAST) {
                    showToast();
                }
            }
        };
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {

        Thread finalThread = thread;
        Throwable finalThrowable = throwable;
        final AtomicBoolean handedOff = new AtomicBoolean(false);
        try {
            ErrorReporter.reportCrash("Crash", throwable, new HttpCallback() {
                @Override
                public void onSuccess(String response) {
                    // The callbacks hand off only when they run on the main thread; otherwise the
                    // call after the sleep does it.
                    if(SystemHelper.isMainThread() && handedOff.compareAndSet(false, true)){
                        uncaughtExceptionHandler.uncaughtException(finalThread, finalThrowable);
                    }
                }

                @Override
                public void onFail(int code, String message) {
                    ErrorReporter.cacheLog();
                    if(SystemHelper.isMainThread() && handedOff.compareAndSet(false, true)){
                        uncaughtExceptionHandler.uncaughtException(finalThread, finalThrowable);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Waits 3000 ms to give the upload time to finish. The previous handler is called
            // afterwards whatever the upload result, unless the callback already called it.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // compareAndSet turns false into true only once, so this call is skipped if a callback has
        // already handed off.
        if (handedOff.compareAndSet(false, true)) {
            uncaughtExceptionHandler.uncaughtException(thread, throwable);
        }
    }

    private void showToast() {
        Toast.makeText(Common.get().getContext(), R.string.zhuzisdk_common_crash_toast, Toast.LENGTH_SHORT).show();
    }

    private void termination() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
