package com.selteto.common.net;

import com.selteto.common.AppConfig;
import com.selteto.common.Common;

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

  public static void errorReport(String result, HttpCallback callback) {
    File crashLog =
        new File(Common.get().getContext().getFilesDir().getAbsolutePath() + "/crash_log.txt");
    getCrashReportUrl();
  }
}
