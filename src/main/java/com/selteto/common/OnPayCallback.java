/*
 * Payment outcome listener; ChannelSDK maps cancel and fail alike to payFail, cancel with its own
 * message.
 */
package com.selteto.common;

import com.selteto.common.model.PaymentError;
import com.selteto.common.model.PaymentResult;

/**
 * The outcome of one payment.
 */
public interface OnPayCallback {
    void onComplete(PaymentResult result);

    void onCancel(PaymentResult result);

    void onFail(PaymentResult result, PaymentError error);
}
