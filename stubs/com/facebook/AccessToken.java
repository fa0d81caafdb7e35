/* Stand-in for the Facebook Android SDK (facebook-core / facebook-login), a sign-in service: sign-in answers no account unless the setting facebook.stub.account names one. */
package com.facebook;

import java.util.Collections;
import java.util.Set;

/**
 * A Facebook session token. The current one is set by the login stand-in and cleared by logOut.
 */
public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final long expires;

    public AccessToken(String token, String userId, long expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = current;
        current = accessToken;
        AccessTokenTracker.notifyChanged(old, accessToken);
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return Collections.singleton("public_profile");
    }

    public Set<String> getDeclinedPermissions() {
        return Collections.emptySet();
    }

    public Set<String> getExpiredPermissions() {
        return Collections.emptySet();
    }

    @Override
    public String toString() {
        return "AccessToken{userId=" + userId + "}";
    }
}
