/*
 * Reads the gateway request settings once, on first access, from the bundled app_config.json and
 * the package's version name, then hands them out through getters. If there is no context, or the
 * file is missing or malformed, the defaults stay: an empty address, an empty channel and version
 * "1".
 */
package com.welnevia.gateway;

import android.content.Context;

import com.selteto.common.Common;
import com.selteto.common.SDKLog;
import com.selteto.common.helper.PackageHelper;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Gateway request parameters: the gateway address, the version numbers and the login channel the
 * gateway is asked with. Read once from assets/app_config.json (keys gateway_url, gateway_version,
 * login_channel); the app version is the package's version name.
 */
public class GatewayConfig {
    private static final String TAG = "GatewayConfig";
    private static GatewayConfig instance;

    private String gatewayUrl = "";
    private String appVersion = "";
    private String version = "1";
    private String loginChannel = "";

    /**
     * The method is synchronized, so concurrent first callers still create one instance and read
     * the file once. The context comes from the shared Common object.
     */
    public static synchronized GatewayConfig getInstance() {
        if (instance == null) {
            instance = new GatewayConfig();
            instance.init(Common.get().getContext());
        }
        return instance;
    }

    private void init(Context context) {
        if (context == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open("app_config.json")))) {
            String line;
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
            JSONObject json = new JSONObject(builder.toString());
            gatewayUrl = json.optString("gateway_url", gatewayUrl);
            version = json.optString("gateway_version", version);
            // login_channel is used first. If it is absent, sdk_channel is used, and if both are
            // absent the channel stays empty.
            loginChannel = json.optString("login_channel", json.optString("sdk_channel", loginChannel));
        } catch (Exception e) {
            SDKLog.e(TAG, "app_config.json: " + e.getMessage());
        }
        // The app version is read after the try block, so it is set even when the config file
        // fails to load. A null version name becomes an empty string.
        String versionName = PackageHelper.getAppVersion();
        appVersion = versionName == null ? "" : versionName;
    }

    public String getGatewayUrl() {
        return gatewayUrl;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getVersion() {
        return version;
    }

    public String getLoginChannel() {
        return loginChannel;
    }
}
