/*
 * Plain public mutable fields with no methods. Unset booleans read false, numbers read zero and
 * strings read null, so readers should check token before use.
 */
package com.welnevia.model;

/**
 * Account returned by the Renralix login, built by JSONParse.toMassUserInfo.
 */
public class RenralixUserInfo {
    public int userId;
    public int age;
    public String avatar;
    public String channel;
    public String deviceId;
    public String plat;
    public String token;
    public String userName;
    public long expire;
    public boolean isBindApple;
    public boolean isBindEmail;
    public boolean isBindGoogle;
    public boolean isBindMeta;
    public boolean isVisitor;
}
