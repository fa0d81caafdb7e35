package com.selteto.common.model;

import android.text.TextUtils;

import com.selteto.common.AppConfig;
import com.selteto.common.Common;
import com.selteto.common.helper.SPHelper;
import com.selteto.common.helper.TimeHelper;

/**
 * Ids and facts every request carries: the device id (made once, after the privacy agreement, and
 * kept in SharedPreferences so it stays the same across starts), the analytics ids, and the signed-in
 * user.
 */
public class DeviceInfo {
    private static final String DEVICE_TYPE = "android";

    private static String mDeviceId = "";
    private static String mAnonymousId = "";
    private static String mDistinctId = "";
    private static int mUserId;

    /**
     * Runs at init, before the agreement: takes a device id saved by an earlier start, makes none.
     */
    public static void initDeviceInfo() {
        mDeviceId = SPHelper.getGUID();
    }

    /**
     * Runs once the agreement is accepted: the saved id stays, a first start makes and saves one.
     */
    public static void initDeviceIds() {
        String guid = SPHelper.getGUID();
        if (TextUtils.isEmpty(guid)) {
            guid = TimeHelper.getRandomUUID(DEVICE_TYPE);
            SPHelper.saveGUID(guid);
        }
        mDeviceId = guid;
    }

    public static String getDeviceId() {
        return mDeviceId;
    }

    public static void setDeviceIds(String anonymousId, String distinctId) {
        mAnonymousId = anonymousId;
        mDistinctId = distinctId;
    }

    /**
     * The open id of the signed-in user (Common's user), null before a login.
     */
    public static String getOpenId() {
        UserInfo userInfo = Common.get().getUserInfo();
        return userInfo == null ? null : userInfo.getOpenId();
    }

    public static int getUserId() {
        return mUserId;
    }

    public static void setUserId(int userId) {
        mUserId = userId;
    }

    public static String getSdkChannel() {
        return AppConfig.getInstance().getSdkChannel();
    }

    public static String getAppId() {
        return AppConfig.getInstance().getAppId();
    }

    public static String getAgent() {
        return DEVICE_TYPE;
    }

    public static String getDeviceType() {
        return DEVICE_TYPE;
    }

    /**
     * The advertising id of devices without Google services; a Play build has none.
     */
    public static String getOaid() {
        return "";
    }
}
