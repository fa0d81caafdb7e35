package com.selteto.common.net;

import android.text.TextUtils;

import com.selteto.common.AppConfig;
import com.selteto.common.Common;
import com.selteto.common.helper.StringHelper;

import java.io.File;

public class HttpClient {
  private static final String TAG = "HttpClient";

  /**
   * The PRE server environment uses the pre-release log host; every other environment uses the
   * production one.
   */
  private static String getCrashReportUrl() {
    String crashReportUrl;
    if (AppConfig.getInstance().serverEnvironment == AppConfig.ServerEnvironment.PRE) {
      crashReportUrl = "preclog.gateway.example";
    } else {
      crashReportUrl = "clog.gateway.example";
    }
    return crashReportUrl;
  }

  /**
   * Sends the log text to the log server: the config's log_url when set, else the crash report
   * host. The log server answers code 1 for success (see Call).
   */
  public static void errorReport(String result, HttpCallback callback) {
    File crashLog =
        new File(Common.get().getContext().getFilesDir().getAbsolutePath() + "/crash_log.txt");
    String logUrl = AppConfig.getInstance().getLogUrl();
    if (TextUtils.isEmpty(logUrl)) {
      logUrl = "https://" + getCrashReportUrl();
    }
    HttpBuilder.newBuilder()
        .setUrl(logUrl + "/log-data/create")
        .putArgs("content", StringHelper.urlEncodeUTF8(result))
        .doPost(callback)
        .callHttp();
  }
}
