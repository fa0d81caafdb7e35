package com.welnevia;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Channel hook on the Application, loaded by name as com.welnevia.&lt;sdk_channel&gt;.ImplementApplication.
 */
public interface SdkApplicationInterface {
    void onApplicationAttachBaseContext(Application application, Context base);

    void onApplicationCreate(Application application);

    void onApplicationConfigurationChanged(Configuration newConfig);
}
