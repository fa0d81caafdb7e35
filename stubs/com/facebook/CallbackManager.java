// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core / facebook-share):
// sign-in is a sign-in service and a share goes through the Facebook app. Routes activity results
// to the callbacks registered for their request codes.
package com.facebook;

import android.content.Intent;
import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
