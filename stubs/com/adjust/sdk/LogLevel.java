// Stand-in for the Adjust attribution SDK v5 (com.adjust.sdk:adjust-android), an ad and measurement
// service: log levels.
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE
}
