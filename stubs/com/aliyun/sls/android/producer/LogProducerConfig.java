// Stand-in for the Aliyun Log Service producer (aliyun-log-android-sdk): where logs would be sent.
package com.aliyun.sls.android.producer;

import android.content.Context;

/**
 * Keeps only the endpoint, project and logstore; the context and both access keys are ignored,
 * unlike the real config, which uses them for sending.
 */
public class LogProducerConfig {
    final String endpoint;
    final String project;
    final String logstore;
    boolean useWebtracking;
    boolean callbackFromSenderThread = true;

    public LogProducerConfig(Context context, String endpoint, String project, String logstore,
                             String accessKeyId, String accessKeySecret) {
        this.endpoint = endpoint;
        this.project = project;
        this.logstore = logstore;
    }

    public void setUseWebtracking(boolean useWebtracking) {
        this.useWebtracking = useWebtracking;
    }

    public void setCallbackFromSenderThread(boolean callbackFromSenderThread) {
        this.callbackFromSenderThread = callbackFromSenderThread;
    }
}
