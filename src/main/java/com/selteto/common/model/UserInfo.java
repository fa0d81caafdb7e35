/*
 * Mutable bean of the signed-in platform account as filled from the login answer: identity,
 * real-name verification, contact and device data, the session token, login state, an optional
 * provider account and the bound accounts. String fields start empty, age, loginTime and the flags
 * start at zero or false, and thirdPartyUserInfo and bindAccount start null. The public expire
 * field stands apart from the getters and setters and drives isNotExpired, which compares it, in
 * seconds, with the current clock in milliseconds.
 */
package com.selteto.common.model;

/**
 * The signed-in platform account, as the login answer gives it.
 */
public class UserInfo {
    private String openId = "";
    private String realName = "";
    private String idCard = "";
    private int age;
    private String avatar = "";
    private String deviceId = "";
    private String mobile = "";
    private String token = "";
    private String userID = "";
    private String userName = "";
    private boolean realAuth;
    private boolean login;
    private int loginTime;
    private String mobileAccount = "";
    private String accountType = "";
    /**
     * Starts null, unlike the string fields, so callers must check it before reading from it.
     */
    private ThirdPartyUserInfo thirdPartyUserInfo;
    /**
     * Starts null rather than an empty array; the setter stores the caller's array reference
     * itself, so later changes to that array show here.
     */
    private BindUserInfo[] bindAccount;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isRealAuth() {
        return realAuth;
    }

    public void setRealAuth(boolean realAuth) {
        this.realAuth = realAuth;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public int getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(int loginTime) {
        this.loginTime = loginTime;
    }

    public String getMobileAccount() {
        return mobileAccount;
    }

    public void setMobileAccount(String mobileAccount) {
        this.mobileAccount = mobileAccount;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public ThirdPartyUserInfo getThirdPartyUserInfo() {
        return thirdPartyUserInfo;
    }

    public void setThirdPartyUserInfo(ThirdPartyUserInfo thirdPartyUserInfo) {
        this.thirdPartyUserInfo = thirdPartyUserInfo;
    }

    public BindUserInfo[] getBindAccount() {
        return bindAccount;
    }

    public void setBindAccount(BindUserInfo[] bindAccount) {
        this.bindAccount = bindAccount;
    }

    /**
     * Seconds since the epoch until which the login holds; 0 when the answer gave none.
     */
    public long expire;

    /**
     * True while the login still holds, i.e. its expiry time lies ahead.
     */
    public boolean isNotExpired() {
        // expire is in seconds and the clock in milliseconds, hence the factor 1000, done in long
        // arithmetic. E.g. expire 100 gives 100000 ms after the epoch, long past, so false. With
        // expire 0 the product is 0, so a login with no expiry counts as expired.
        return expire * 1000 > System.currentTimeMillis();
    }
}
