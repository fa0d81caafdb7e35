package com.selteto.common.net;

/**
 * The result of one request: the body on success, else an error code and message.
 */
public interface HttpCallback {
    void onSuccess(String body);

    void onFail(int code, String msg);
}
