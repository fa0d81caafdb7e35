// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core / facebook-share):
// sign-in is a sign-in service and a share goes through the Facebook app. Outcome of a dialog or
// login.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
