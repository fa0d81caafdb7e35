// Stand-in for the Aliyun Log Service producer (aliyun-log-android-sdk): a client built from a
// config; the code gives it no logs, so it holds the config and callback only.
package com.aliyun.sls.android.producer;

public class LogProducerClient {
    private final LogProducerConfig mConfig;
    private final LogProducerCallback mCallback;

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) {
        mConfig = config;
        mCallback = callback;
    }
}
