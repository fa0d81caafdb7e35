/* Stand-in for the Facebook Android SDK (facebook-core / facebook-login, not served by the registry here): sign-in answers no account unless the setting facebook.stub.account names one. */
package com.facebook;

import android.content.Intent;

/**
 * Routes activity results of Facebook dialogs to the callbacks registered with it. The stand-in
 * login answers directly, so no activity result is ever its own.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
