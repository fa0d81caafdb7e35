// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core): what the SDK logs
// in debug mode.
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
