/*
 * Integer result codes grouped by thousands: 2xxx login, 3xxx pay, exit and unsupported, 4xxx
 * general and network errors, 5xxx permission.
 */
package com.selteto.common;

public class ResponseCode {
    public static final int LOGIN_FAIL = 2001;
    public static final int LOGIN_ERROR = 2002;
    public static final int PROTOCOL_REJECTED = 2003;

    public static final int PAY_FAIL = 3001;
    public static final int PAY_REPEAT = 3002;

    /**
     * EXIT_SUCCESS and EXIT_FAIL share 3001 and 3002 with PAY_FAIL and PAY_REPEAT, so a code is
     * read together with the operation that returned it.
     */
    public static final int EXIT_SUCCESS = 3001;
    public static final int EXIT_FAIL = 3002;
    public static final int EXIT_CANCEL = 3003;

    public static final int FUNCTION_NOT_SUPPORT = 3000;

    public static final int ERROR = 4000; // 未知错误
    public static final int NET_ERROR = 4001; // 网络错误
    public static final int NET_NOT_CONN = 4002;//无网络
    public static final int DATA_PARSE_ERROR = 4003;
    public static final int DATA_EMPTY = 4005;
    public static final int NET_TIMEOUT = 4004;

    public static final int NO_PERMISSION = 5001;

}
