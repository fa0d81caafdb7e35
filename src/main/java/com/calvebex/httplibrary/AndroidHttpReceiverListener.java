/*
 * Receives results of requests tagged by a key, split by HTTP method and by outcome.
 */
package com.calvebex.httplibrary;

public interface AndroidHttpReceiverListener {
    void onHttpGetSuccessDataReceive(String api, String data);

    void onHttpGetFailureDataReceive(String api, String data);

    void onHttpPostSuccessDataReceive(String api, String data);

    void onHttpPostFailureDataReceive(String api, String data);
}
