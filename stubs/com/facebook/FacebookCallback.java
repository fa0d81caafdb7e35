/* Stand-in for the Facebook Android SDK (facebook-core / facebook-login, not served by the registry here): sign-in answers no account unless the setting facebook.stub.account names one. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
