// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core / facebook-share), which
// the package registry does not serve. An error reported by the SDK.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
