package com.renralix.gamesdk;

/**
 * The SDK's own login and bind codes, in the 2xxx login range of the shared codes.
 */
public class ResponseCode extends com.selteto.common.ResponseCode {
    public static final int LOGIN_NET_ERROR = 2004;
    public static final int LOGIN_USER_EMPTY = 2005;
    public static final int LOGIN_GOOGLE_ERROR = 2006;
    public static final int LOGIN_FACEBOOK_ERROR = 2007;
    public static final int BIND_USER_EMPTY = 2008;
}
