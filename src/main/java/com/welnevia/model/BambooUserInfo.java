/*
 * Mutable bean for the portal account. Each private field has a plain getter and setter with no
 * checks, so any value, null strings included, is stored as given. Until a setter runs, booleans
 * read false and numbers read zero. An instance that skips setters therefore reads as an existing,
 * non-white, unprohibited user with id 0 and ctime 0.
 */
package com.welnevia.model;

/**
 * Portal account, built by JSONParse.toBambooUserInfo.
 */
public class BambooUserInfo {
    private String channelUserId;
    private boolean isNew;
    private String openId;
    private String token;
    private int userId;
    private boolean white;
    private boolean prohibited;
    /**
     * Kept as a long, unlike the int userId.
     */
    private long ctime;

    public String getChannelUserId() {
        return channelUserId;
    }

    public void setChannelUserId(String channelUserId) {
        this.channelUserId = channelUserId;
    }

    /**
     * Reads the isNew field; the matching setter is setIsNew, not setNew.
     */
    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean isWhite() {
        return white;
    }

    public void setWhite(boolean white) {
        this.white = white;
    }

    public boolean isProhibited() {
        return prohibited;
    }

    public void setProhibited(boolean prohibited) {
        this.prohibited = prohibited;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }
}
