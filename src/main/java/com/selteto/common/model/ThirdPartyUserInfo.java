/*
 * Mutable record of a provider sign-in: provider type, its token, the provider's user id, display
 * name and e-mail. Each field defaults to an empty string rather than null.
 */
package com.selteto.common.model;

/**
 * The account a sign-in provider (Google, Facebook, e-mail) handed back.
 */
public class ThirdPartyUserInfo {
    private String type = "";
    private String token = "";
    /**
     * The field name is upper-case, so its accessors are getUID and setUID, not getUid.
     */
    private String UID = "";
    private String name = "";
    private String email = "";

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

}
