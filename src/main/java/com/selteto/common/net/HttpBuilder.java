/*
 * Gathers the URL, method, arguments, headers and callback for one request in Builder and starts
 * it through Call. doPost and doGet record the method and callback and wrap the builder; callHttp
 * then checks connectivity and runs a new Call, either on a shared cached thread pool or on the
 * calling thread. Call reads the builder through the package-private getters and rewrites its URL
 * on a redirect or a host fallback, so a builder sent again starts from the rewritten URL.
 * MainThreadHttpCallback moves delivery onto the main looper, since results otherwise arrive on
 * the thread that ran the request.
 */
package com.selteto.common.net;

import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import com.selteto.common.AppConfig;
import com.selteto.common.SDKLog;
import com.selteto.common.helper.NetworkHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpBuilder {
  private static final String TAG = "HttpBuilder";
  private final Builder mBuilder;
  private static final String RENRALIX_CN_URL = "https://sdk.mainland.example";
  private static final String BAMBOO_CN_URL = "https://core.mainland.example";
  private static final String RENRALIX_OVERSEA_URL = "https://sdk.overseas.example";
  private static final String BAMBOO_OVERSEA_URL  = "https://core.overseas.example";
  /**
   * A cached pool creates threads as needed and reuses idle ones, so concurrent requests do not
   * queue behind each other.
   */
  private static final ExecutorService mExecutorService = Executors.newCachedThreadPool();

  public HttpBuilder(Builder builder) {
    mBuilder = builder;
  }

  public void callHttp() {
    callHttp(true);
  }

  public void callHttp(boolean isAsync) {
    // 检测网络
    if (!NetworkHelper.isNetworkConnected()) {
        // With no network, onFail(4002, "") runs synchronously on the calling thread and no Call
        // is made.
        if (mBuilder.mHttpCallback != null)
          mBuilder.mHttpCallback.onFail(4002, "");
      return;
    }

    HttpCallRunnable httpCall = new HttpCallRunnable(mBuilder);
    if (isAsync) {
      // The asynchronous path returns at once; the callback later fires on a pool thread.
      mExecutorService.submit(httpCall);
    } else {
      httpCall.run();
    }
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * The overseas flag in AppConfig picks between the two base URLs.
   */
  public static String getRenralixHost() {
    if (AppConfig.getInstance().isOverseas()) {
      return RENRALIX_OVERSEA_URL;
    } else {
      return RENRALIX_CN_URL;
    }
  }

  public static String getBambooHost() {
    if (AppConfig.getInstance().isOverseas()) {
      return BAMBOO_OVERSEA_URL;
    } else {
      return BAMBOO_CN_URL;
    }
  }

  public static class Builder {
    // 参数
    private byte[] bytes;
    /**
     * The request body text, shared by setArgs and putArgs.
     */
    private final StringBuilder mHttpArgsStrBuilder = new StringBuilder();
    private ArrayMap<String, String> mRequestPropertyMap;
    // 访问路径
    private String mUrl;
    private String mHost;
    private String mPath;
    // 请求方式
    private String mMethod;
    static final String METHOD_POST = "POST";
    static final String METHOD_GET = "GET";

    private HttpCallback mHttpCallback;

    Builder() {
    }

    public Builder setRequestProperty(String key, String value) {
      if (mRequestPropertyMap == null) {
        mRequestPropertyMap = new ArrayMap<>();
      }
      mRequestPropertyMap.put(key, value);
      return this;
    }

    public ArrayMap<String, String> getRequestPropertyMap() {
      return mRequestPropertyMap;
    }

    /**
     * Appends raw text with no separator: setArgs("a=1") followed by putArgs("b", 2) gives
     * "a=1&b=2", but two setArgs calls run together.
     */
    public Builder setArgs(String args) {
      mHttpArgsStrBuilder.append(args);
      return this;
    }

    public Builder setBytes(byte[] bytes) {
      this.bytes = bytes;
      return this;
    }

    /**
     * A null or empty key is skipped without any error.
     */
    public Builder putArgs(String key, Object value) {
      if (key != null && key.length() > 0) {
        appendArgs(key, value);
      }
      return this;
    }

    /**
     * Example: putArgs("a", 1).putArgs("b", null) builds "a=1&b=".
     */
    private void appendArgs(String key, Object value) {
      if (mHttpArgsStrBuilder.length() > 0) {
        mHttpArgsStrBuilder.append("&");
      }
      mHttpArgsStrBuilder.append(key).append("=");
      if (value != null) {
        mHttpArgsStrBuilder.append(value);
      }
    }

    public Builder setHost(String host) {
      mHost = host;
      return this;
    }

    public Builder setPath(String path) {
      mPath = path;
      return this;
    }

    public Builder setUrl(String url) {
      mUrl = url;
      return this;
    }

    // 调用进行POST请求
    public HttpBuilder doPost(HttpCallback callback) {
      mMethod = METHOD_POST;
      mHttpCallback = callback;
      return new HttpBuilder(this);
    }

    // 调用进行GET请求
    public HttpBuilder doGet(HttpCallback callback) {
      mMethod = METHOD_GET;
      mHttpCallback = callback;
      return new HttpBuilder(this);
    }

    /**
     * An explicit URL wins; otherwise host and path are joined as they are, even after logging
     * that one of them is empty.
     */
    public String getUrl() {
      if (mUrl == null || mUrl.length() <= 0) {
        // 检查 host 是否为空
        if (mHost == null || mHost.length() <= 0) {
          SDKLog.e(TAG, "Host is empty");
        }
        // 检查 path 是否为空
        if (mPath == null || mPath.length() <= 0) {
          SDKLog.e(TAG, "Path is empty");
        }
        return mHost + mPath;
      }
      return mUrl;
    }

    String getArgs() {
      return mHttpArgsStrBuilder.toString();
    }

    byte[] getBytes() {
      return bytes;
    }

    HttpCallback getCallback() {
      return mHttpCallback;
    }

    String getMethod() {
      return mMethod;
    }
  }

  /**
   * Each run makes a new Call, so every send starts again at retryTime 0.
   */
  static class HttpCallRunnable implements Runnable {
    private final Builder builder;

    public HttpCallRunnable(Builder builder) {
      this.builder = builder;
    }

    @Override
    public void run() {
      Call call = new Call(builder);
      call.call();
    }
  }

  /**
   * Reposts both outcomes to the main looper; a null wrapped callback means results are dropped.
   */
  public static class MainThreadHttpCallback implements HttpCallback {
    private final HttpCallback httpCallback;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public MainThreadHttpCallback(HttpCallback httpCallback) {
      this.httpCallback = httpCallback;
    }

    @Override
    public void onSuccess(String result) {
      if (httpCallback != null) {
        handler.post(() -> httpCallback.onSuccess(result));
      }
    }

    @Override
    public void onFail(int code, String message) {
      if (httpCallback != null) {
        handler.post(() -> httpCallback.onFail(code, message));
      }
    }
  }
}
