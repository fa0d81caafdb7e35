/*
 * Collects crashes, caught exceptions and error text and sends them through
 * HttpClient.errorReport. Throwables are first turned into stack-trace text, and every path then
 * meets in report. report stores a BambooLog in the shared LoggerStorage before the request and
 * removes it when the request succeeds, so failed reports stay in memory for LoggerStorage to
 * write to disk. In dev mode nothing is stored or sent.
 */
package com.selteto.common.exception;

import com.selteto.common.AppConfig;
import com.selteto.common.SDKLog;
import com.selteto.common.net.HttpCallback;
import com.selteto.common.net.HttpClient;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * <p/>
 * 错误日志的收集，上传以及异常处理
 */
public class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    public enum ErrorType {

        /**
         * 程序崩溃
         */
        CRASH, /**
         * 异常
         */
        EXCEPTION, /**
         * 错误
         */
        ERROR
    }

    /**
     * Built when the class loads; its constructor registers with Common.get(), so Common must be
     * ready before ErrorReporter is first used.
     */
    private static final LoggerStorage loggerStorage = new LoggerStorage();


    /**
     * 设置全局异常
     */
    public static void setUncaughtExceptionHandler() {
        // Wraps the current default handler instead of dropping it, so the earlier handler still
        // runs after the crash report.
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new DefaultUncaughtExceptionHandler(uncaughtExceptionHandler));
    }

    /**
     * sdk发生崩溃
     *
     * @param throwable 异常信息
     */
    public static void reportCrash(String model, Throwable throwable, HttpCallback httpCallback) {
        // Unlike the other entry points, a crash needs no model and gets an empty tag.
        if (throwable != null) {
            uploadExceptionToServer(model, ErrorType.CRASH, "", throwable, httpCallback);
        }
    }

    /**
     * sdk发生可预期的异常信息
     *
     * @param exception 异常信息
     */
    public static void reportException(String model, String tag, Exception exception) {
        if (notEmpty(model) && exception != null) {
            uploadExceptionToServer(model, ErrorType.EXCEPTION, tag, exception, null);
        }
    }

    /**
     * sdk产生错误
     *
     * @param tag    错误信息的tag
     * @param errors 错误内容
     */
    public static void reportError(String model, String tag, String errors) {
        if (notEmpty(model) && notEmpty(errors)) {
            report(model, ErrorType.ERROR, tag, errors, null);
        }
    }

    /**
     * 上报日志
     */
    public static void reportLog(String model, String tag, String errors) {
        if (notEmpty(model) && notEmpty(errors)) {
            report(model, ErrorType.ERROR, tag, errors, null);
        }
    }


    private static boolean notEmpty(CharSequence charSequence) {
        return charSequence != null && charSequence.length() > 0;
    }


    private static void uploadExceptionToServer(String model, ErrorType errorType, String tag, Throwable ex, HttpCallback callback) {
        try {
            Writer writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            // printStackTrace into a StringWriter yields the full trace, causes included, as one
            // string.
            ex.printStackTrace(printWriter);

            printWriter.flush();
            writer.flush();

            String result = writer.toString();

            printWriter.close();
            writer.close();
            report(model, errorType, tag, result, callback);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void report(String model, ErrorType errorType, String tag, String errors, HttpCallback callback) {

        if (AppConfig.getInstance().getIsDev()) {
            SDKLog.i(TAG, "Debug模式 忽略日志上报");
            return;
        }

        // Saved before sending, so an entry whose request fails or never returns stays in the
        // list.
        BambooLog bambooLog = new BambooLog(model, errorType, tag, errors);

        loggerStorage.save(bambooLog);

        // Only the errors text is sent; model, type and tag exist only in the stored BambooLog.
        HttpClient.errorReport(errors, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                loggerStorage.delete(bambooLog);
                if (callback != null) {
                    callback.onSuccess(response);
                }
                loggerStorage.reportLocalLogger();
            }

            // On failure the entry stays in loggerStorage, and the caller's callback, if any, gets
            // the code and message.
            @Override
            public void onFail(int code, String message) {
                SDKLog.e(TAG, "onFail: " + code + "  " + message);
                if (callback != null) {
                    callback.onFail(code, message);
                }
            }
        });
    }

    public static void cacheLog() {
    }


}
