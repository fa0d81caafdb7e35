/*
 * Immutable pair of a numeric failure code and its message, fixed by the constructor and only read
 * afterwards.
 */
package com.selteto.common.model;

/**
 * Why a payment failed.
 */
public class PaymentError {
    private final int code;
    private final String message;

    public PaymentError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
