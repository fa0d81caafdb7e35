/* Stand-in for the Facebook Android SDK (facebook-core / facebook-login), a sign-in service: sign-in answers no account unless the setting facebook.stub.account names one. */
package com.facebook;

public interface LoginStatusCallback {
    void onCompleted(AccessToken accessToken);

    void onFailure();

    void onError(Exception exception);
}
