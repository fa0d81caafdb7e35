/*
 * Turns JSON replies into user model objects, filling defaults for missing fields.
 */
package com.welnevia;

import com.welnevia.model.BambooUserInfo;
import com.welnevia.model.RenralixUserInfo;
import com.selteto.common.helper.JSONHelper;

public class JSONParse {

    public static BambooUserInfo toBambooUserInfo(JSONHelper data) {
        BambooUserInfo user = new BambooUserInfo();
        user.setChannelUserId(data.getString("channel_user_id"));
        user.setIsNew(data.getBoolean("is_new", false));
        user.setOpenId(data.getString("open_id"));
        user.setToken(data.getString("token"));
        // A missing user_id gives -1 here, while toMassUserInfo uses 0, so absence checks depend
        // on which parser built the object.
        user.setUserId(data.getInt("user_id", -1));
        user.setWhite(data.getBoolean("is_white", false));
        user.setProhibited(data.getBoolean("is_prohibited", false));
        user.setCtime(data.getLong("ctime", -1));
        return user;
    }

    public static RenralixUserInfo toMassUserInfo(JSONHelper data) {
        RenralixUserInfo user = new RenralixUserInfo();
        user.userId = data.getInt("user_id",0);
        user.age = data.getInt("age", -1);
        user.avatar = data.getString("avatar");
        user.channel = data.getString("channel");
        user.deviceId = data.getString("device_id");
        user.plat = data.getString("plat");
        user.token = data.getString("token");
        user.userName = data.getString("username");
        // A missing expire gives -1, as does a missing age above.
        user.expire = data.getLong("expire", -1);
        user.isBindApple = data.getBoolean("isBindApple", false);
        user.isBindEmail = data.getBoolean("isBindEmail", false);
        user.isBindGoogle = data.getBoolean("isBindGoogle", false);
        user.isBindMeta = data.getBoolean("isBindMeta", false);
        user.isVisitor = data.getBoolean("isVistor", false);
        return user;
    }
}
