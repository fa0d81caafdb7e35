// Stand-in for the EngageLab push SDK (vendor AAR, not on any registry): the app's push service
// component. The stand-in has no long-lived connection, so the service does nothing.
package com.engagelab.privates.common.component;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MTCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
