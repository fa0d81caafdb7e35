// Stand-in for the Aliyun Log Service producer (aliyun-log-android-sdk): result codes of a send.
package com.aliyun.sls.android.producer;

/**
 * fromInt maps a code to the constant at that position, so 0 gives LOG_PRODUCER_OK, and any code
 * outside 0 to 12 gives LOG_PRODUCER_INVALID.
 */
public enum LogProducerResult {
    LOG_PRODUCER_OK,
    LOG_PRODUCER_INVALID,
    LOG_PRODUCER_WRITE_ERROR,
    LOG_PRODUCER_DROP_ERROR,
    LOG_PRODUCER_SEND_NETWORK_ERROR,
    LOG_PRODUCER_SEND_QUOTA_ERROR,
    LOG_PRODUCER_SEND_UNAUTHORIZED,
    LOG_PRODUCER_SEND_SERVER_ERROR,
    LOG_PRODUCER_SEND_DISCARD_ERROR,
    LOG_PRODUCER_SEND_TIME_ERROR,
    LOG_PRODUCER_SEND_EXIT_BUFFERED,
    LOG_PRODUCER_PARAMETERS_INVALID,
    LOG_PRODUCER_PERSISTENT_ERROR;

    public static LogProducerResult fromInt(int value) {
        LogProducerResult[] values = values();
        return value >= 0 && value < values.length ? values[value] : LOG_PRODUCER_INVALID;
    }
}
