/*
 * Holds the SDK's app-wide settings in one lazily created instance, filled once from the asset
 * app_config.json and otherwise falling back to defaults from the field initializers and the
 * constructor. init reads the file, keeps the context and hands the text to _writeConfig, which
 * copies each key into a field that the getters expose. Channel attribution sits on top of this:
 * getChannelFromLocal picks mediaSource and adPosition from SharedPreferences, the package channel
 * or the JSON, and the two save methods write new values back to the same preferences file. Call
 * init first, because the save methods do nothing without its context and getChannelFromLocal
 * needs advert_channel and the JSON fallbacks that init loads.
 */
package com.selteto.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.selteto.common.channel.ChannelReaderUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {
    private static final String TAG = "AppConfig";
    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static AppConfig instance;
    /**
     * Becomes true at the start of the first init call, so later calls return at once even if that
     * first read failed.
     */
    private boolean isInit;
    /**
     * Set only by init; saveMediaSource and saveFirstChannel return without doing anything while
     * it is null.
     */
    private Context currentContext;

    /**
     * 联运渠道参数
     */
    private String renralixUrl;
    private String bambooUrl;
    private boolean isDev;
    /**
     * These three ints act as flags: isLogDebug, isClosePay and isCloseRegister return true only
     * for the value 1, so 2 or -1 from the JSON reads as off.
     */
    private int isLogDebug = 0;
    private int isClosePay = 0;
    private int isCloseRegister = 0;
    private String appStore;
    private String sdkChannel = "";

    /**
     * 投放渠道参数
     */
    private String advertChannel;
    private String advertApiChannel;
    private String advertChannelId;
    private String advertChannelKey;
    /**
     * These hold the resolved values handed to callers: getChannelFromLocal sets mediaSource and
     * adPosition, saveMediaSource replaces them, and sourceChannel comes only from the JSON.
     */
    private String mediaSource = "";
    private String sourceChannel = "";
    private String adPosition = "";
    /**
     * 首次拿到的渠道信息，存储在本地
     */
    private static String firstChannel = "";
    /**
     * Static copies of the values kept in SharedPreferences; getChannelFromLocal reloads them and
     * saveFirstChannel replaces them.
     */
    private static String firstPackage = "";
    private static String firstPosition = "";

    /**
     * app_config.json中配置的渠道信息，本地存储和包渠道信息都为空时使用
     */
    private String mediaSourceConfig = "";
    private String adPositionConfig = "";

    private boolean isMiniGameOpen = false;

    /**
     * 各平台配置参数
     */
    private String appId = "1002";
    private String channelAppId = "1001";
    private String channelAppKey = "";
    private String merchantId = "";
    private String taAppId = "";
    private String taServerUrl = "";
    private String baAppKey = "";
    private String baAppId = "";
    private String baServerUrl = "";
    private boolean isOverseas;
    private String gmApiUrl = "";
    private String renralixTimeZone;
    private boolean isFastLogin = false;
    private boolean enableMobileLogin = true;
    private boolean isTimeSync;
    private int timeSyncSecond;
    private boolean enableFloatBall;

    private String adjustToken;
    private String logUrl = "";
    private String firebaseAppId = "";
    private String facebookAppId = "";
    private String appsflyerDevKey = "";
    private String buglyAppId; // Bugly

    /**
     * Stays null unless login_type is a non-empty array.
     */
    private String[] loginType;

    private boolean mAwaitAgreement; // 是否等待用户接受协议
    private boolean mEnableEmailAccount; // 是否启用邮箱登录
    /**
     * Name of the SharedPreferences file shared by getChannelFromLocal and both save methods, each
     * opening it in private mode.
     */
    private final String SourceName = "local_source";
    private boolean verifyEmailCode;
    private boolean isApiAttribution;
    private boolean networkDiagnosis;
    private boolean mEnableGuest = true; // 默认开启游客登录
    private boolean deepLinkLogin = false; // 默认关闭深度链接登录

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * These defaults apply when app_config.json is missing, is not valid JSON or lacks the key;
     * for example, time sync stays on with a 300 second interval until is_time_sync or
     * time_sync_second overrides it.
     */
    private AppConfig() {
        this.isInit = false;
        this.isDev = false;
        this.renralixUrl = "";
        this.bambooUrl = "";
        this.buglyAppId = "";
        this.isTimeSync = true;
        this.timeSyncSecond = 300;
        this.mEnableGuest = true; // 默认开启游客登录
        this.deepLinkLogin = false;

        // serverEnvironment is not read from the JSON, so this default stays until a caller
        // assigns the public field.
        this.serverEnvironment = ServerEnvironment.Online;

        this.renralixTimeZone = "GMT+08";

        // ta生产环境地址
        this.taServerUrl = "https://receiver.ta.example";


        // ba数据收集生产环境地址
        this.baServerUrl = "https://collect.example";

        this.isOverseas = false;
    }

    /**
     * 读取assets下的app_config.json配置，只执行一次
     */
    public void init(Context context) {
        Log.d(TAG, "init: " + isInit);
        if (this.isInit) {
            return;
        }
        this.isInit = true;
        // The context is kept even when the asset cannot be read, so the save methods still work
        // with default settings.
        currentContext = context;

        StringBuilder builder = new StringBuilder();

        try {
            /* 获取app配置文件 */
            AssetManager am = context.getAssets();
            // 文件名
            InputStream is = am.open("app_config.json");
            // Closing the reader also closes the asset stream; line breaks are dropped, which JSON
            // parsing tolerates because they can only be whitespace between tokens.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
                String line;
                while ((line = br.readLine()) != null) {
                    builder.append(line);
                }
            }
            // Parsing runs only after the whole file was read; an IOException skips it and leaves
            // every field at its default.
            _writeConfig(builder);
        } catch (IOException e) {
            SDKLog.e(TAG, "app_config.json net found, Please confirm that app config.json has been placed in the assets directory");
            e.printStackTrace();
        }
    }

    public boolean isOverseas() {
        return isOverseas;
    }

    public String getAppsflyerDevKey() {
        return appsflyerDevKey;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }

    public String getFireBaseAppId() {
        return firebaseAppId;
    }

    public boolean isLogDebug() {
        return 1 == isLogDebug;
    }

    public void setLogDebug(int logDebug) {
        isLogDebug = logDebug;
    }

    public String getSdkChannel() {
        return sdkChannel;
    }

    public String getSourceChannel() {
        return sourceChannel;
    }

    public String getMediaSource() {
        return mediaSource;
    }

    public String getAdPosition() {
        return adPosition;
    }

    public String getFirstChannel() {
        return firstChannel;
    }

    public String getFirstPosition() {
        return firstPosition;
    }

    public String getFirstPackage() {
        return firstPackage;
    }

    public String getAppId() {
        return appId;
    }

    public String getChannelAppId() {
        return channelAppId;
    }

    public String getGmApiUrl() {
        return gmApiUrl;
    }

    public String getChannelAppKey() {
        return channelAppKey;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getTaAppId() {
        return taAppId;
    }

    public String getTaServerUrl() {
        return taServerUrl;
    }

    public String getBaAppId() {
        return baAppId;
    }

    public String getBaServerUrl() {
        return baServerUrl;
    }

    public boolean isClosePay() {
        return 1 == isClosePay;
    }

    public boolean isMiniGameOpen() {
        return isMiniGameOpen;
    }

    public void setMiniGameOpen(boolean isMGO) {
        isMiniGameOpen = isMGO;
    }

    public boolean isCloseRegister() {
        return 1 == isCloseRegister;
    }

    public String getBaAppKey() {
        return baAppKey;
    }

    public String getLogUrl() {
        return logUrl;
    }

    public String getBambooUrl() {
        return bambooUrl;
    }

    public String getRenralixUrl() {
        return renralixUrl;
    }

    public String getAdvertChannel() {
        return advertChannel;
    }

    public String getAdvertApiChannel() {
        return advertApiChannel;
    }

    public String getAdvertChannelId() {
        return advertChannelId;
    }


    public String getAdvertChannelKey() {
        return advertChannelKey;
    }

    public String getAppStore() {
        return appStore;
    }

    public void setBaAppKey(String baAppKey) {
        this.baAppKey = baAppKey;
    }


    public String getRenralixTimeZone() {
        return renralixTimeZone;
    }

    public boolean getIsTimeSync() {
        return isTimeSync;
    }

    public int getTimeSyncSecond() {
        return timeSyncSecond;
    }

    public boolean isEnableEmailAccount() {
        return mEnableEmailAccount;
    }

    public void setEnableEmailAccount(boolean enableEmailAccount) {
        this.mEnableEmailAccount = enableEmailAccount;
    }

    public boolean getIsFastLogin() {
        return isFastLogin;
    }

    public void setIsFastLogin(boolean fastLogin) {
        isFastLogin = fastLogin;
    }

    public boolean isEnableMobileLogin() {
        return enableMobileLogin;
    }

    public boolean isVerifyEmailCode() {
        return verifyEmailCode;
    }

    public boolean getIsDev() {
        return isDev;
    }


    public String getBuglyAppId() {
        return buglyAppId;
    }

    public void setRenralixTimeZone(String renralixTimeZone) {
        this.renralixTimeZone = renralixTimeZone;
    }

    public boolean isAwaitAgreement() {
        return mAwaitAgreement;
    }

    public boolean isNetworkDiagnosis() {
        return networkDiagnosis;
    }

    public boolean enableFloatBall() {
        return enableFloatBall;
    }

    /**
     * Returns the internal array itself, or null when no login types were configured.
     */
    public String[] getLoginType() {
        return loginType;
    }

    public String getAdjustToken() {
        return adjustToken;
    }

    public boolean isApiAttribution() {
        return isApiAttribution;
    }

    public boolean isEnableGuest() {
        return mEnableGuest;
    }

    public boolean deepLinkLogin() {
        return deepLinkLogin;
    }

    /**
     * 从本地存储拿信息
     */
    public void getChannelFromLocal(Context context) {
        // Each value is resolved in order: stored preference first, then the package channel (only
        // when advert_channel is "package"), then the JSON value. For example, with no stored
        // media_source, channel "mediaA__pos7" and media_source "cfg" in the JSON, mediaSource
        // becomes "mediaA"; with channel "pos7" it stays "cfg" while adPosition becomes "pos7".
        SharedPreferences preferences = context.getSharedPreferences(SourceName, Context.MODE_PRIVATE);
        String localMediaSource = preferences.getString("media_source", "");
        String localAdPosition = preferences.getString("ad_position", "");

        // Reloaded on every call; each becomes "" when its key was never saved.
        firstChannel = preferences.getString("first_channel", "");
        firstPosition = preferences.getString("first_position", "");
        firstPackage = preferences.getString("first_package", "");

        String apiChannel = "", position = "";
        // The literal comes first, so a null advertChannel, as before init, just skips the package
        // lookup.
        if ("package".equals(advertChannel)) {
            String channel = ChannelReaderUtil.getChannel(context);
            if (channel != null) {
                // Only the first two parts are used, so "a__b__c" gives "a" and "b". String.split
                // drops trailing empty parts, so "abc__" yields one part and the whole "abc__"
                // becomes the position.
                String[] list = channel.split("__");
                if (list.length >= 2) {
                    apiChannel = list[0];
                    position = list[1];
                } else {
                    // 没有分隔符时整个渠道串作为广告位置
                    position = channel;
                }
            }
        }
        if (!localMediaSource.equals("")) {
            mediaSource = localMediaSource;
        } else {
            // An empty apiChannel, as from "__pos7", falls through to the JSON value.
            mediaSource = !apiChannel.equals("") ? apiChannel : mediaSourceConfig;
        }
        if (!localAdPosition.equals("")) {
            adPosition = localAdPosition;
        } else {
            adPosition = !position.equals("") ? position : adPositionConfig;
        }
    }

    /**
     * @param source   媒体渠道
     * @param adSet    投放渠道
     * @param position 广告位置
     */
    public void saveMediaSource(String source, String adSet, String position) {
        if (currentContext == null) {
            return;
        }
        SharedPreferences preferences = currentContext.getSharedPreferences(SourceName, Context.MODE_PRIVATE);
        // Null or empty arguments leave both the field and the stored value unchanged; the field
        // changes at once while apply writes to disk in the background.
        if (!TextUtils.isEmpty(source)) {
            mediaSource = source;
            preferences.edit().putString("media_source", source).apply();
        }
        if (!TextUtils.isEmpty(position)) {
            adPosition = position;
            preferences.edit().putString("ad_position", position).apply();
        }
    }

    public void saveFirstChannel(String source, String position, String packageId) {
        if (currentContext == null) {
            return;
        }
        SharedPreferences preferences = currentContext.getSharedPreferences(SourceName, Context.MODE_PRIVATE);
        // Each non-empty argument replaces the field and the stored value, whether or not a value
        // was saved before.
        if (!TextUtils.isEmpty(source)) {
            firstChannel = source;
            preferences.edit().putString("first_channel", source).apply();
        }

        if (!TextUtils.isEmpty(position)) {
            firstPosition = position;
            preferences.edit().putString("first_position", position).apply();
        }
        if (!TextUtils.isEmpty(packageId)) {
            firstPackage = packageId;
            preferences.edit().putString("first_package", packageId).apply();
        }
    }

    /**
     * 获取app配置参数
     * json文件 assets/app_config.json
     */
    private void _writeConfig(StringBuilder builder) {
        try {
            // Two patterns follow: opt* calls assign on every run, so a missing key sets the field
            // to the default given here, while has/get blocks assign only when the key exists and
            // otherwise keep the constructor or field default.
            JSONObject json = new JSONObject(builder.toString());
            mEnableEmailAccount = json.optBoolean("enable_email_login", false);
            verifyEmailCode = json.optBoolean("verify_email_code", true);
            mAwaitAgreement = json.optBoolean("await_agreement", false);
            networkDiagnosis = json.optBoolean("network_diagnosis", false);
            advertChannel = json.optString("advert_channel", "");
            advertChannelId = json.optString("advert_channel_id", "");
            advertChannelKey = json.optString("advert_channel_key", "");
            advertApiChannel = json.optString("advert_api_channel", "");
            // With no default argument, a missing enable_float_ball reads as false and a missing
            // adjust_token as "".
            enableFloatBall = json.optBoolean("enable_float_ball");
            adjustToken = json.optString("adjust_token");
            // Unlike most flags here, api_attribution and enable_guest default to true when
            // absent, as verify_email_code does above.
            isApiAttribution = json.optBoolean("api_attribution", true);
            mEnableGuest = json.optBoolean("enable_guest", true);
            // This key is camel-case, unlike the snake_case keys around it.
            deepLinkLogin = json.optBoolean("deepLinkLogin", false);

            JSONArray arr = json.optJSONArray("login_type");
            // An empty array leaves loginType null rather than making a zero-length array.
            if (arr != null && arr.length() > 0) {
                loginType = new String[arr.length()];
                for (int i = 0; i < arr.length(); i++) {
                    loginType[i] = arr.getString(i);
                }
            }

            if (json.has("sdk_channel")) {
                this.sdkChannel = json.getString("sdk_channel");
            }

            if (json.has("bamboo_url")) {
                this.bambooUrl = json.getString("bamboo_url");
            }

            if (json.has("renralix_url")) {
                this.renralixUrl = json.getString("renralix_url");
            }

            if (json.has("source_channel")) {
                this.sourceChannel = json.getString("source_channel");
            }

            // media_source and ad_position feed only the fallback fields, never mediaSource or
            // adPosition directly.
            if (json.has("media_source")) {
                this.mediaSourceConfig = json.getString("media_source");
            }

            if (json.has("ad_position")) {
                this.adPositionConfig = json.getString("ad_position");
            }

            if (json.has("app_id")) {
                this.appId = json.getString("app_id");
            }

            if (json.has("channel_app_id")) {
                this.channelAppId = json.getString("channel_app_id");
            }

            if (json.has("channel_app_key")) {
                this.channelAppKey = json.getString("channel_app_key");
            }

            if (json.has("channel_merchant_id")) {
                this.merchantId = json.getString("channel_merchant_id");
            }

            if (json.has("ta_app_id")) {
                this.taAppId = json.getString("ta_app_id");
            }

            if (json.has("ta_server_url")) {
                this.taServerUrl = json.getString("ta_server_url");
            }


            if (json.has("ba_app_key")) {
                this.baAppKey = json.getString("ba_app_key");
            }

            if (json.has("ba_app_id")) {
                this.baAppId = json.getString("ba_app_id");
            }

            if (json.has("ba_server_url")) {
                this.baServerUrl = json.getString("ba_server_url");
            }


            // getBoolean and getInt throw JSONException when a value cannot be converted; the
            // catch then ends parsing, so keys handled earlier keep what they read and later ones
            // keep their defaults.
            if (json.has("is_over_sea")) {
                this.isOverseas = json.getBoolean("is_over_sea");
            }

            // Stored as read; isCloseRegister and isClosePay treat only 1 as closed.
            if (json.has("is_close_register")) {
                this.isCloseRegister = json.getInt("is_close_register");
            }

            if (json.has("is_close_pay")) {
                this.isClosePay = json.getInt("is_close_pay");
            }

            if (json.has("gm_api_url")) {
                this.gmApiUrl = json.getString("gm_api_url");
            }

            if (json.has("is_log_debug")) {
                this.isLogDebug = json.getInt("is_log_debug");
            }

            if (json.has("appsflyer_dev_key")) {
                this.appsflyerDevKey = json.getString("appsflyer_dev_key");
            }

            if (json.has("facebook_app_id")) {
                this.facebookAppId = json.getString("facebook_app_id");
            }

            if (json.has("firebase_app_id")) {
                this.firebaseAppId = json.getString("firebase_app_id");
            }

            if (json.has("log_url")) {
                this.logUrl = json.getString("log_url");
            }

            if (json.has("renralix_time_zone")) {
                this.renralixTimeZone = json.getString("renralix_time_zone");
            }

            if (json.has("is_fast_login")) {
                this.isFastLogin = json.getBoolean("is_fast_login");
            }

            if (json.has("app_store")) {
                this.appStore = json.getString("app_store");
            }

            if (json.has("enable_mobile_login")) {
                this.enableMobileLogin = json.getBoolean("enable_mobile_login");
            }

            if (json.has("bugly_appid")) {
                this.buglyAppId = json.getString("bugly_appid");
            }
            if (json.has("is_time_sync")) {
                this.isTimeSync = json.getBoolean("is_time_sync");
            }

            if (json.has("time_sync_second")) {
                // Any integer is accepted as is, including zero or negative values.
                this.timeSyncSecond = json.getInt("time_sync_second");
            }

            if (json.has("is_dev")) {
                this.isDev = json.getBoolean("is_dev");
            }

            if (json.has("is_mini_game_open")) {
                this.isMiniGameOpen = json.getBoolean("is_mini_game_open");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Values for the public serverEnvironment field below.
     */
    public enum ServerEnvironment {
        DEV,
        PRE,
        Online
    }

    public static class LoginType {
        public final static String HaoYouKuaiBao = "HaoYouKuaiBao";
        public final static String TapTap = "TapTap";
        public final static String MoMoYu = "MoMoYu";
    }

    /**
     * Public and mutable; the constructor sets it to Online.
     */
    public ServerEnvironment serverEnvironment;
}
