/*
 * Converts JSON response bodies from the platform API into SDK model objects and turns numeric
 * server error codes into localized messages. The bind-list parser is all-or-nothing, while the
 * user parser is lenient and fills defaults for missing fields. Message lookups go through the
 * Gamesdk singleton's application context and fall back to empty strings while that context is
 * absent.
 */
package com.renralix.gamesdk.common;

import android.content.Context;

import com.renralix.gamesdk.Gamesdk;
import com.renralix.gamesdk.R;
import com.selteto.common.SDKLog;
import com.selteto.common.model.BindUserInfo;
import com.selteto.common.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Helper {

    /**
     * 获取绑定信息
     * @param requestString 字符串
     * @return 绑定信息列表，解析失败时为 null
     */
    public static BindUserInfo[] parserBindList(String requestString) {
        // Expects a top-level data object holding a list array whose every element carries
        // user_id, open_id, third_plat and ctime. One missing or mistyped key throws, and the
        // whole result becomes null rather than a partial array. An empty list gives a zero-length
        // array, not null.
        try {
            JSONObject jsonObject = new JSONObject(requestString);
            JSONArray jsonArray = jsonObject.getJSONObject("data")
                    .getJSONArray("list");
            BindUserInfo[] bindInfoList = new BindUserInfo[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                int user_id = jsonObject.getInt("user_id");
                String open_id = jsonObject.getString("open_id");
                String third_plat = jsonObject.getString("third_plat");
                long ctime = jsonObject.getLong("ctime");
                bindInfoList[i] = new BindUserInfo(user_id, open_id, third_plat, ctime);
            }
            return bindInfoList;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    //处理登录请求Json
    public static UserInfo parserUserinfo(String requestString) {

        // Null input returns null, but any other input returns a non-null UserInfo. If the body
        // fails to parse or has no data object, that object stays as UserInfo's constructor left
        // it.
        if(requestString == null) return null;
        UserInfo userInfo = new UserInfo();
        try {
            JSONObject jsonObject = new JSONObject(requestString);
            jsonObject = jsonObject.optJSONObject("data");
            if (jsonObject != null) {
                // The opt getters do not throw for absent keys: missing strings become empty,
                // numbers 0 and booleans false, so callers cannot tell an absent field from an
                // empty one.
                userInfo.setOpenId(jsonObject.optString("open_id"));
                userInfo.setRealName(jsonObject.optString("realname"));
                userInfo.setIdCard(jsonObject.optString("idcard"));
                userInfo.setAge(jsonObject.optInt("age"));
                userInfo.setAvatar(jsonObject.optString("avatar"));
                userInfo.setDeviceId(jsonObject.optString("device_id"));
                userInfo.setMobile(jsonObject.optString("mobile"));
                userInfo.setToken(jsonObject.optString("token"));
                userInfo.setUserID(jsonObject.optString("user_id"));
                userInfo.setUserName(jsonObject.optString("username"));
                // Only the exact value 1 counts as verified; for example 0, 2 or a missing key all
                // give false.
                userInfo.setRealAuth(jsonObject.optInt("realauth") == 1);
                userInfo.setLogin(jsonObject.optBoolean("is_login"));
                userInfo.setLoginTime(jsonObject.optInt("login_time"));
                userInfo.setMobileAccount(jsonObject.optString("mobileAccount"));
                userInfo.expire = jsonObject.optLong("expire");
            }
        } catch (Exception e) {
            SDKLog.i("Helper", "pay userInfo error:" + e);
            e.printStackTrace();
        }
        return userInfo;
    }

    public static String matchString(int code) {

        // Codes 105 and 107 share one message. Any code without a case yields an empty string,
        // which OverseasHttpCallback treats as no mapping, so it keeps the server's own message.
        switch (code) {
            case 100:
                return getString(R.string.renralix_game_sdk_device_inexistence);
            case 101:
                return getString(R.string.renralix_game_sdk_user_banned);
            case 102:
                return getString(R.string.renralix_game_sdk_login_timeout);
            case 103:
                return getString(R.string.renralix_game_sdk_login_error);
            case 104:
                return getString(R.string.renralix_game_sdk_code_error);
            case 105:
            case 107:
                return getString(R.string.renralix_game_sdk_user_inexistence);
            case 106:
                return getString(R.string.renralix_game_sdk_user_already_bind);
            case 200:
                return getString(R.string.renralix_game_sdk_pay_error);
            default:
                return "";
        }
    }

    public static String getString(int id) {

        // Returns an empty string instead of throwing when the SDK has no application context yet.
        Context appContext = Gamesdk.getInstance().getAppContext();
        return appContext == null ? "" : appContext.getString(id);
    }
}
