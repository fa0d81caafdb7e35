// Stand-in for the Adjust attribution SDK v5 (com.adjust.sdk:adjust-android), an ad and measurement
// service: a deep link handed to the SDK.
package com.adjust.sdk;

import android.net.Uri;

public class AdjustDeeplink {
    private final Uri url;

    public AdjustDeeplink(Uri url) {
        this.url = url;
    }

    public Uri getUrl() {
        return url;
    }
}
