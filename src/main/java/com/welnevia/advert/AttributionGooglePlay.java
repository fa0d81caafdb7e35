/*
 * Reads the Google Play install referrer each time attribution is called, provided AppConfig
 * enables API attribution. An InstallReferrerClient is connected; on an OK response the referrer
 * string is parsed as a query and its utm_source, utm_campaign and utm_content are saved through
 * AppConfig, while any other response is only logged. The connection is ended after the setup
 * callback either way.
 */
package com.welnevia.advert;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.welnevia.listener.AdvertListener;
import com.selteto.common.AppConfig;

/**
 * Install attribution from the Google Play install referrer (utm_source, utm_campaign and
 * utm_content): kept as the media source, ad set and ad position, and as the first channel.
 */
public class AttributionGooglePlay {
    private static final String TAG = "AttributionGooglePlay";

    public void attribution(Context context, Advert advert, AdvertListener advertListener) {
        if (!AppConfig.getInstance().isApiAttribution()) {
            return;
        }
        InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        String referrer = client.getInstallReferrer().getInstallReferrer();
                        Log.i(TAG, "install referrer: " + referrer);
                        saveReferrer(referrer);
                    } catch (RemoteException e) {
                        // The referrer could not be read from the service, so nothing is saved.
                        e.printStackTrace();
                    }
                } else {
                    Log.i(TAG, "install referrer unavailable: " + responseCode);
                }
                // Runs after both branches, so the client is released whether or not the referrer
                // was read.
                client.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    private static void saveReferrer(String referrer) {
        if (TextUtils.isEmpty(referrer)) {
            return;
        }
        // The referrer is a bare query string, so a "?" is prepended for Uri to parse it; e.g.
        // utm_source=a&utm_content=b gives source a, adSet null and position b.
        Uri uri = Uri.parse("?" + referrer);
        String source = uri.getQueryParameter("utm_source");
        String adSet = uri.getQueryParameter("utm_campaign");
        String position = uri.getQueryParameter("utm_content");
        AppConfig.getInstance().saveMediaSource(source, adSet, position);
        // The first channel gets the source and position, with an empty third argument.
        AppConfig.getInstance().saveFirstChannel(source, position, "");
    }
}
