/*
 * Game activity that stores itself in a public field on creation, reads its app id from the shared
 * config, and calls the SDK exit after a back press.
 */
package com.mibelix.game;

import android.app.Activity;
import android.os.Bundle;

import com.welnevia.Sdk;
import com.selteto.common.AppConfig;

public class MainActivity extends BamBooUnityPlayerProxyActivity {
    public Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
    }

    @Override
    public String getAppId() {
        return AppConfig.getInstance().getAppId();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The superclass back handling runs first, then exit receives the activity stored in
        // onCreate.
        Sdk.getInstance().exit(activity);
    }
}
