// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core / facebook-share):
// sign-in is a sign-in service and a share goes through the Facebook app. An error reported by the
// SDK.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
