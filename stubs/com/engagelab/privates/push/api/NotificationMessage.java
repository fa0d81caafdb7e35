// Stand-in for the EngageLab push SDK (vendor AAR, not on any registry): a push notification and
// its extras.
package com.engagelab.privates.push.api;

import android.os.Bundle;

public class NotificationMessage {
    private final String title;
    private final String content;
    private final Bundle extras;

    public NotificationMessage(String title, String content, Bundle extras) {
        this.title = title;
        this.content = content;
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }

    @Override
    public String toString() {
        return "NotificationMessage{title=" + title + ", content=" + content + ", extras=" + extras + "}";
    }
}
