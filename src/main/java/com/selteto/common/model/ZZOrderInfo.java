package com.selteto.common.model;

/**
 * The order form the platform's own billing takes (BillingManager, order create).
 */
public class ZZOrderInfo extends OrderInfo {
}
