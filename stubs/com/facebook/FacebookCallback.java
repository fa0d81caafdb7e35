// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core / facebook-share), which
// the package registry does not serve. Outcome of a dialog or login.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
