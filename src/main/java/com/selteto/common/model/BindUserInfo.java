/*
 * An immutable value: all four fields are final and set only by the constructor, so it can be
 * shared freely once built.
 */
package com.selteto.common.model;

/**
 * One third-party account bound to the platform account (the bind list answer).
 */
public class BindUserInfo {
    private final int userId;
    private final String openId;
    private final String thirdPlat;
    private final long ctime;

    /**
     * The arguments are stored as given; null strings are kept, not replaced.
     */
    public BindUserInfo(int userId, String openId, String thirdPlat, long ctime) {
        this.userId = userId;
        this.openId = openId;
        this.thirdPlat = thirdPlat;
        this.ctime = ctime;
    }

    public int getUserId() {
        return userId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getThirdPlat() {
        return thirdPlat;
    }

    public long getCtime() {
        return ctime;
    }
}
