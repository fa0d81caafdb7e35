// Stand-in for the Adjust attribution SDK v5 (com.adjust.sdk:adjust-android). The registry serves
// only 5.0.1, whose AdjustAttribution lacks the jsonResponse field the code reads, so the SDK is
// stood in for: a deep link handed to the SDK.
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
