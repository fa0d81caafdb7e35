/*
 * Runs HTTP GET requests and form-encoded POST requests, each on its own new thread, and reports
 * the results to one process-wide listener. httpGet and httpPost take a caller key and pass a
 * callback to get or post. Those start a thread that runs getRequest or postRequest, which perform
 * the blocking exchange and call onSuccess with the body only for status 200 and onError
 * otherwise. The callbacks forward to whichever listener was set last, and they run on the worker
 * thread rather than on the caller's thread.
 */
package com.calvebex.httplibrary;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpLibraryClient {
    public static final String TAG = "HttpLibraryClient";
    /**
     * This is the single receiver shared by every request. Replacing it also affects responses
     * still in flight, and when it is null, results are only logged and then dropped.
     */
    private static AndroidHttpReceiverListener mReceiverListener;

    public static void setReceiverListener(AndroidHttpReceiverListener listener){
        Log.i(TAG, "setReceiverListener: ");
        mReceiverListener = listener;
    }

    /**
     * param must be a JSON object. A parse failure throws on the caller's thread before any thread
     * starts. Its fields become a form body, e.g. {"a":"1","b":"x y"} gives a=1&b=x+y, with names
     * and values URL-encoded as UTF-8.
     */
    public static void httpPost(String key, String url, String param){
        Log.i(TAG, "post: ");
        JSONObject object;
        try {
            object = new JSONObject(param);
        } catch (JSONException e) {
            Log.e(TAG, "post: param解析失败");
            throw new RuntimeException(e);
        }
        // Each JSON field becomes one name=value pair, and only the first pair is written without
        // a leading '&'.
        Iterator<String> keys = object.keys();
        String paramString = null;
        while (keys.hasNext()){
            String name = keys.next();
            String value = null;
            try {
                value = URLEncoder.encode(object.getString(name), "UTF-8");
                name = URLEncoder.encode(name, "UTF-8");
            } catch (JSONException | UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
            if(paramString == null){
                paramString = name + "=" + value;
            }else {
                paramString += "&" + name + "=" + value;
            }
        }
        // An empty object such as {} leaves paramString null, so it becomes an empty string and
        // postRequest writes a zero-length body instead of failing on null.
        if(paramString == null){
            paramString = "";
        }
        Log.i(TAG, "httpPost: paramString:" + paramString);
        post(url, paramString, new OnRequestCallBack() {

            @Override
            public void onSuccess(String response) {
                Log.i(TAG, "post onResponse: " + response);
                // The listener is read once into a local, so the null check and the call see the
                // same object even if setReceiverListener runs on another thread in between.
                AndroidHttpReceiverListener listener = mReceiverListener;
                if(listener != null){
                    // The key is handed back unchanged so the receiver can match this response to
                    // the request that produced it.
                    listener.onHttpPostSuccessDataReceive(key, response);
                }
            }

            @Override
            public void onError(String code) {
                Log.i(TAG, "post onFailure: " + code);
                AndroidHttpReceiverListener listener = mReceiverListener;
                if(listener != null){
                    listener.onHttpPostFailureDataReceive(key, code);
                }
            }
        });
    }

    /**
     * Returns at once. The url is used exactly as given, with no query building or encoding, and
     * the result arrives later through the listener's GET methods, tagged with key.
     */
    public static void httpGet(String key, String url){
        Log.i(TAG, "get: ");
        get(url, new OnRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.i(TAG, "get onResponse: " + response);
                AndroidHttpReceiverListener listener = mReceiverListener;
                if(listener != null){
                    listener.onHttpGetSuccessDataReceive(key, response);
                }
            }

            @Override
            public void onError(String code) {
                Log.i(TAG, "get onFailure: " + code);
                AndroidHttpReceiverListener listener = mReceiverListener;
                if(listener != null){
                    listener.onHttpGetFailureDataReceive(key, code);
                }
            }
        });
    }

    private static void get(String url, OnRequestCallBack callBack){
        // A fresh thread is created for each call with no pooling, so concurrent requests finish
        // in no set order.
        new Thread(){
            @Override
            public void run() {
                getRequest(url, callBack);
            }
        }.start();
    }

    private static void post(String url, String paramString, OnRequestCallBack callBack){
        new Thread(){
            @Override
            public void run() {
                postRequest(url, paramString, callBack);
            }
        }.start();
    }

    /**
     * Blocks its thread for the whole exchange, then reports through the callback after the
     * finally block has closed the streams.
     */
    private static void getRequest(String url, OnRequestCallBack callback) {
        String backStr;
        HttpURLConnection httpConnection = null;
        boolean isSuccess = false;
        InputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            URL realUrl = new URL(url);
            httpConnection = (HttpURLConnection) realUrl.openConnection();
            httpConnection.setRequestMethod("GET");
            // Timeouts are in milliseconds, so a connect or a read that stalls for 5 seconds
            // surfaces as an IOException and is reported through onError.
            httpConnection.setConnectTimeout(5000);
            httpConnection.setReadTimeout(5000);
            httpConnection.setRequestProperty("User-Agent","Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Trident/5.0;");
            httpConnection.setRequestProperty("Accept-Language","zh-CN");
            httpConnection.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
            httpConnection.setRequestProperty("Charset", "UTF-8");
            httpConnection.setRequestProperty("Content-Type","application/json; charset=UTF-8");
            httpConnection.setDoInput(true);
            httpConnection.setUseCaches(false);
            httpConnection.connect();
            // 获取文件的长度
            httpConnection.getContentLength();
            // Only 200 counts as success. Any other status, including other 2xx codes, skips
            // reading the body and goes to onError as a fixed prefix followed by the numeric code.
            if (httpConnection.getResponseCode() == 200) {
                in = httpConnection.getInputStream();
                out = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];// 缓冲区
                int len = 0;
                // Copies the body in chunks of up to 1024 bytes until read returns -1 at the end
                // of the stream.
                while ((len = in.read(buff)) != -1) {
                    out.write(buff, 0, len);
                }
                // toString decodes the collected bytes with the platform default charset.
                backStr = out.toString();
                Log.i(TAG, "getRequest: backStr:" + backStr);
                isSuccess = true;
            } else {
                backStr = "请求失败 code:" + httpConnection.getResponseCode();
            }
            httpConnection.disconnect();
        } catch (MalformedURLException e) {
            // getMessage can return null, so onError may receive null.
            backStr = e.getMessage();
            e.printStackTrace();
        }catch (IOException e){
            backStr = e.getMessage();
            e.printStackTrace();
        } finally {    //关闭流
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                backStr = e.getMessage();
                e.printStackTrace();
            }
        }
        // The listener is invoked from here on this worker thread, not on the main thread.
        if(isSuccess){
            callback.onSuccess(backStr);
        }else {
            callback.onError(backStr);
        }
    }


    //POST请求
    private static void postRequest(String url, String paramString, OnRequestCallBack callback){
        // Follows the same flow as getRequest, except that a form-encoded body is written before
        // the response status is read.
        String backStr;
        HttpURLConnection httpConnection = null;
        boolean isSuccess = false;
        InputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            URL realUrl = new URL(url);
            httpConnection = (HttpURLConnection) realUrl.openConnection();
            httpConnection.setRequestMethod("POST");
            httpConnection.setConnectTimeout(5000);
            httpConnection.setReadTimeout(5000);
            httpConnection.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
            // This content type matches the name=value&... body that httpPost builds.
            httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpConnection.setDoInput(true);
            httpConnection.setDoOutput(true);
            httpConnection.setUseCaches(false);
            // getOutputStream opens the connection itself, so the later connect call adds nothing.
            // The body must be written before getResponseCode, which sends the request.
            OutputStream os = httpConnection.getOutputStream();
            // getBytes uses the default charset, but URL-encoded text is plain ASCII, so the bytes
            // come out the same under common charsets.
            os.write(paramString.getBytes());
            os.flush();
            httpConnection.connect();
            // 获取文件的长度
            httpConnection.getContentLength();
            // Uses the same status rule as getRequest, so only 200 reaches onSuccess.
            if (httpConnection.getResponseCode() == 200) {
                in = httpConnection.getInputStream();
                out = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];// 缓冲区
                int len = 0;
                while ((len = in.read(buff)) != -1) {
                    out.write(buff, 0, len);
                }
                backStr = out.toString();
                Log.i(TAG, "postRequest: backStr:" + backStr);
                isSuccess = true;
            } else {
                backStr = "请求失败 code:" + httpConnection.getResponseCode();
            }
            httpConnection.disconnect();
        } catch (MalformedURLException e) {
            backStr = e.getMessage();
            e.printStackTrace();
        }catch (IOException e){
            backStr = e.getMessage();
            e.printStackTrace();
        } finally {    //关闭流
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                backStr = e.getMessage();
                e.printStackTrace();
            }
        }
        if(isSuccess){
            callback.onSuccess(backStr);
        }else {
            callback.onError(backStr);
        }
    }

    /**
     * Carries results from the worker thread to the listener. onError receives a message or
     * exception text rather than a numeric code, and that text may be null.
     */
    public interface OnRequestCallBack{
        void onSuccess(String response);
        void onError(String code);
    }

}
