/*
 * Sends one HTTP request described by an HttpBuilder.Builder and reports its outcome through that
 * builder's callback. call() chooses the method and body, and realHttp then asks prepare for a
 * configured connection. call(connection, args) runs the exchange into an HttpResponse, after
 * which realHttp decides on a retry, a host switch or a final answer, and handleCode turns a
 * finished response into success or fail. mHttpBuilder is shared state: redirects and reserveUrl
 * rewrite its URL, and success or fail set it to null so realHttp can tell the request has ended.
 * Besides HTTP statuses, the codes 4001 (connect or write failure), 4003 (unparseable body) and
 * 4004 (timeout or read failure) come from here.
 */
package com.selteto.common.net;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.alibaba.pdns.DNSResolver;
import com.selteto.common.SDKLog;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

class Call {
  /**
   * realHttp retries a 4001 while retryTime is below this, so attempts run with retryTime 0, 1, 2
   * and 3, four in all, and a host switch uses up one of them.
   */
  private static final int MaxRetryNum = 3;
  /**
   * Milliseconds; prepare applies them to connecting and to each read.
   */
  private static final int CONNECT_TIMEOUT = 10000;
  private static final int READ_TIMEOUT = 15000;
  private static final String TAG = "BambooCall";
  private static final String HTTP_SCHEMA = "http://";
  private static final String HTTPS_SCHEMA = "https://";
  /**
   * The caller's own builder, not a copy; success and fail set this to null once the outcome is
   * delivered.
   */
  private HttpBuilder.Builder mHttpBuilder;

  public static class HttpResponse {
    public int code;

    public String data = "";

    public String error_msg = "";

    /**
     * Defaults to a plain RuntimeException so reserveUrl's instanceof checks never meet null and
     * match none of the listed types when nothing was thrown.
     */
    public Exception exception = new RuntimeException();
  }

  /**
   * Path fragments for the log endpoints; handleCode counts a JSON code of 1 as success for URLs
   * containing any of them, and code 0 for all other URLs.
   */
  private static final ArrayList<String> url = new ArrayList<>();

  private DNSResolver dnsResolver = DNSResolver.getInstance();

  static {
    url.add("/log-data/create");
    url.add("/log-data/create-list");
  }

  public Call(HttpBuilder.Builder httpBuilder) {
    mHttpBuilder = httpBuilder;
  }

  /**
   * GET sends no body, and POST sends the raw bytes if set, else the args string in the platform
   * default charset; any other method sends nothing and never calls back.
   */
  public void call() {
    if (HttpBuilder.Builder.METHOD_GET.equals(mHttpBuilder.getMethod())) {
      realHttp(false, null, 0);
    } else if (HttpBuilder.Builder.METHOD_POST.equals(mHttpBuilder.getMethod())) {
      byte[] bytes = mHttpBuilder.getBytes();
      if (null == bytes) {
        bytes = mHttpBuilder.getArgs().getBytes();
      }
      realHttp(true, bytes, 0);
    }
  }

  public void realHttp(boolean isPost, byte[] args, int retryTime) {
    HttpURLConnection httpURLConnection = prepare(isPost);
    // A null connection means prepare threw; the request ends with 4001 at once, without a retry.
    if (httpURLConnection == null) {
      SDKLog.i(TAG, mHttpBuilder.getUrl());
      SDKLog.i(TAG, mHttpBuilder.getArgs());
      fail(4001, "");
      return;
    }
    HttpResponse response = call(httpURLConnection, args);
    // A redirect has already run the request again to its end and reported.
    if (mHttpBuilder == null) return;
    // reserveUrl only acts at retryTime 1, so it follows a first attempt that already failed with
    // 4001; for example, ConnectException twice on a gateway host gives attempt 0 → retry, attempt
    // 1 → switch to the fallback host, attempt 2.
    if (reserveUrl(response, retryTime)) {
      realHttp(isPost, args, retryTime + 1);
      return;
    }
    // Only 4001 is retried; 4004, 4xx/5xx statuses and every other code go straight to handleCode.
    if (response.code == 4001) {
      if (retryTime < MaxRetryNum) {
        SDKLog.e(TAG, "tick retry " + retryTime);
        realHttp(isPost, args, retryTime + 1);
      } else {
        fail(response.code, response.error_msg);
      }
      return;
    }
    if (retryTime > 0 && response.code == 200) {
      SDKLog.e(TAG, "retry " + retryTime + " success");
    }
    handleCode(response);
  }

  // On the first retry after a failure, switch the gateway host to its backup domain
  private boolean reserveUrl(HttpResponse response, int retryTime) {
    String reserveUrl = mHttpBuilder.getUrl();
    boolean isRenralixHost = reserveUrl.contains("sg1.gateway.example")
        || reserveUrl.contains("sg2.gateway.example")
        || reserveUrl.contains("gw.gateway.example");
    if (isRenralixHost) {
      Exception exception = response.exception;
      if (((response.code >= 400 && response.code < 600)
          || exception instanceof ConnectException
          || exception instanceof NoRouteToHostException
          || exception instanceof HttpRetryException
          || exception instanceof ProtocolException
          || exception instanceof MalformedURLException
          || exception instanceof SSLHandshakeException
          || exception instanceof SSLPeerUnverifiedException
          || exception instanceof SSLException
          || exception instanceof BindException
          || exception instanceof EOFException
          || exception instanceof SocketException)
          && retryTime == 1) {
        // The first matching host in this order is replaced, and because the builder's URL
        // changes, every later attempt also uses the fallback host.
        if (mHttpBuilder.getUrl().contains("sg1.gateway.example")) {
          reserveUrl = reserveUrl.replace("sg1.gateway.example", "sg1.fallback.example");
          mHttpBuilder.setUrl(reserveUrl);
          return true;
        } else if (mHttpBuilder.getUrl().contains("sg2.gateway.example")) {
          reserveUrl = reserveUrl.replace("sg2.gateway.example", "sg2.fallback.example");
          mHttpBuilder.setUrl(reserveUrl);
          return true;
        } else if (mHttpBuilder.getUrl().contains("gw.gateway.example")) {
          reserveUrl = reserveUrl.replace("gw.gateway.example", "gw.fallback.example");
          mHttpBuilder.setUrl(reserveUrl);
          return true;
        }
      }
    }
    return false;
  }

  private HttpURLConnection prepare(boolean isPost) {
    try {
      URL url = new URL(mHttpBuilder.getUrl());
      // The connection is cast to HttpsURLConnection, so only https URLs get through; a failed
      // cast lands in the catch below like any other exception.
      HttpsURLConnection conn;
      String ip = DNSHelperKt.hostToIP(mHttpBuilder.getUrl());
      // When hostToIP gives an address, the connection goes to that address while the original
      // host is sent in the Host header, which the verifier below reads.
      if (ip != null) {
        String replaceIp = mHttpBuilder.getUrl().replaceFirst(url.getHost(), ip);
        URL httpUrl = new URL(replaceIp);
        conn = (HttpsURLConnection) httpUrl.openConnection();
        conn.setRequestProperty("Host", url.getHost());
        conn.setRequestProperty("X-Online-Host", url.getHost());
      } else {
        conn = (HttpsURLConnection) url.openConnection();
      }
      conn.setConnectTimeout(CONNECT_TIMEOUT);
      conn.setReadTimeout(READ_TIMEOUT);
      // Redirects are off so that call() sees the 3xx itself and restarts the whole request on the
      // new URL.
      conn.setInstanceFollowRedirects(false);
      TlsSniSocketFactory factory = new TlsSniSocketFactory(conn);
      conn.setSSLSocketFactory(factory);
      final HttpsURLConnection finalConn = conn;
      conn.setHostnameVerifier(
          new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
              // The certificate is checked against the Host header's name rather than the URL's
              // host, so a connection opened by IP still matches the domain's certificate.
              String host = finalConn.getRequestProperty("Host");
              if (null == host) host = finalConn.getURL().getHost();
              return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
            }
          });
      conn.setRequestMethod(isPost ? HttpBuilder.Builder.METHOD_POST : HttpBuilder.Builder.METHOD_GET);
      conn.setDoInput(true);
      if (isPost) {
        conn.setDoOutput(true);
        ArrayMap<String, String> requestPropertyMap = mHttpBuilder.getRequestPropertyMap();
        // The form content type is a default only when no properties were set; once any property
        // is set, Content-type comes only from the map.
        if (requestPropertyMap == null) {
          conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
        } else {
          for (Map.Entry<String, String> entry : requestPropertyMap.entrySet()) {
            conn.setRequestProperty(entry.getKey(), entry.getValue());
          }
        }
      }
      return conn;
    } catch (Exception e) {
      UnitlsKt.networkDiagnosisUrl(mHttpBuilder.getUrl());
      e.printStackTrace();
      return null;
    }
  }

  private HttpResponse call(HttpURLConnection httpURLConnection, byte[] bytesArgs) {
    HttpResponse returnResult = new HttpResponse();
    try {
      httpURLConnection.connect();
    } catch (Exception e) {
      e.printStackTrace();
      // A connect timeout becomes 4004, which realHttp does not retry; every other connect failure
      // becomes 4001, which it does.
      if (e instanceof SocketTimeoutException) {
        returnResult.code = 4004;
      } else {
        returnResult.code = 4001;
      }
      UnitlsKt.networkDiagnosisUrl(mHttpBuilder.getUrl());
      returnResult.data = "";
      returnResult.error_msg = e.getMessage();
      returnResult.exception = e;
      return returnResult;
    }
    {
      // A write failure yields 4001, so realHttp retries it like a connect failure.
      if (bytesArgs != null) {
        try (OutputStream dataOutputStrea = httpURLConnection.getOutputStream()) {
          dataOutputStrea.write(bytesArgs);
          dataOutputStrea.flush();
        } catch (Exception e) {
          e.printStackTrace();
          UnitlsKt.networkDiagnosisUrl(mHttpBuilder.getUrl());
          returnResult.code = 4001;
          returnResult.error_msg = e.getMessage();
          returnResult.exception = e;
          httpURLConnection.disconnect();
          return returnResult;
        }
      }
    }

    InputStream ins = null;
    BufferedReader input = null;
    try {
      int responseCode = httpURLConnection.getResponseCode();
      // A relative Location is joined to the protocol and host of the requested URL. The request
      // then restarts from call() with retryTime 0.
      if (needRedirect(responseCode)) {
        Log.e(TAG, "call: 重定向");
        String newUrl = httpURLConnection.getHeaderField("Location");
        if (newUrl == null) {
          newUrl = httpURLConnection.getHeaderField("location");
        }
        if (!(newUrl.startsWith(HTTP_SCHEMA) || newUrl.startsWith(HTTPS_SCHEMA))) {
          URL url = new URL(mHttpBuilder.getUrl());
          String protocol = url.getProtocol();
          String host = url.getAuthority();
          newUrl = protocol + "://" + host + newUrl;
        }
        mHttpBuilder.setUrl(newUrl);
        // The nested call() delivers the outcome itself; this response keeps code 0, and realHttp
        // stops on seeing mHttpBuilder null.
        call();
      } else if (responseCode == 200) {
        ins = httpURLConnection.getInputStream();
        input = new BufferedReader(new InputStreamReader(ins));
        String line;
        StringBuilder sb = new StringBuilder();
        // readLine drops line terminators, so a multi-line body is joined with nothing between its
        // lines.
        while ((line = input.readLine()) != null) {
          sb.append(line);
        }
        returnResult.code = 200;
        returnResult.data = sb.toString();
      } else {
        // Other statuses keep only the code; the body is not read, so data stays "".
        returnResult.code = responseCode;
      }
    } catch (Exception e) {
      e.printStackTrace();
      UnitlsKt.networkDiagnosisUrl(mHttpBuilder.getUrl());
      // Any failure while reading the response becomes 4004 and is not retried.
      returnResult.code = 4004;
      returnResult.data = "";
      returnResult.error_msg = e.getMessage();
      returnResult.exception = e;
    } finally {
      if (input != null) {
        try {
          input.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (ins != null) {
        try {
          ins.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    httpURLConnection.disconnect();
    return returnResult;
  }

  /**
   * Turns a finished response into exactly one success or fail call.
   */
  private void handleCode(HttpResponse response) {
    if (response.code != 200) {
      SDKLog.i(
          TAG,
          mHttpBuilder.getUrl()
              + " response code:"
              + response.code
              + " \n "
              + mHttpBuilder.getArgs()
              + " \n "
              + response.data);
      // The message passed is always empty here, even when error_msg was filled.
      fail(response.code, "");
    } else {
      // The literal body "success" is accepted without any JSON parsing.
      if ("success".equals(response.data)) {
        SDKLog.i(TAG, mHttpBuilder.getUrl() + " \n " + mHttpBuilder.getArgs() + " \n " + response.data);
        success(response.data);
      } else {
        try {
          JSONObject jsonObject = new JSONObject(response.data);
          // optInt yields 0 when code is missing or not numeric, so a JSON body without code
          // counts as success for URLs that are not log endpoints.
          int code = jsonObject.optInt("code");
          boolean compulsory = false;
          Iterator<String> iterator = Call.url.iterator();
          while (iterator.hasNext()) {
            String urlPath = iterator.next();
            if (mHttpBuilder.getUrl().contains(urlPath)) {
              compulsory = true;
            }
          }
          // For example, a log endpoint answering {"code":0} is reported as fail(0, ...), while
          // any other URL counts that as success.
          if (compulsory && code == 1) {
            SDKLog.i(
                TAG, mHttpBuilder.getUrl() + " \n " + mHttpBuilder.getArgs() + " \n " + response.data);
            success(response.data);
          } else if (!compulsory && code == 0) {
            SDKLog.i(
                TAG, mHttpBuilder.getUrl() + " \n " + mHttpBuilder.getArgs() + " \n " + response.data);
            success(response.data);
          } else {
            SDKLog.i(
                TAG, mHttpBuilder.getUrl() + " \n " + mHttpBuilder.getArgs() + " \n " + response.data);
            // Falls back to the message field; optString returns "" when both are absent.
            String msg = jsonObject.optString("msg");
            if (!TextUtils.isEmpty(msg)) {
              fail(code, msg);
            } else {
              msg = jsonObject.optString("message");
              fail(code, msg);
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
          // A body that is neither "success" nor a JSON object becomes 4003.
          fail(4003, e.getMessage());
        }
      }
    }
  }

  /**
   * The callback runs on whichever thread is running this Call, unless the callback itself reposts
   * it.
   */
  private void success(String result) {
    if (mHttpBuilder.getCallback() != null) {
      mHttpBuilder.getCallback().onSuccess(result);
    }
    mHttpBuilder = null;
  }

  private void fail(int errorCode, String errorMessage) {
    if (mHttpBuilder.getCallback() != null) {
      mHttpBuilder.getCallback().onFail(errorCode, errorMessage);
    }
    mHttpBuilder = null;
  }

  /**
   * Every 3xx, including 304, is treated as a redirect.
   */
  private boolean needRedirect(int responseCode) {
    boolean is300Series = responseCode >= 300 && responseCode < 400;
    return is300Series;
  }
}
