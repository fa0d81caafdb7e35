/*
 * Shared codes for the login and email layouts and the names of the supported login types.
 */
package com.welnevia;

public class Constant {

    public static final int SHOW_LOGIN_LAYOUT = 999;
    public static final int SHOW_EMAIL_LAYOUT = 998;
    public static final String LOGIN_EMAIL = "Email";
    public static final String LOGIN_GUEST = "Guest";
    public static final String LOGIN_GOOGLE = "Google";
    public static final String LOGIN_FACEBOOK = "Facebook";
    public static final String LOGIN_PASSWORD = "Password";
    /**
     * 特殊登录模式，需要传递token
     */
    public static final String LOGIN_TOKEN = "Token";

}
