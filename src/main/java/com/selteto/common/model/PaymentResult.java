/*
 * Immutable record of a completed payment: the game's order id, the platform's order id,
 * pass-through extra data, currency, item, role, server and amount, all fixed by the constructor.
 * WelneVia.payComplete turns it into JSON for Unity.
 */
package com.selteto.common.model;

/**
 * What a payment reports back to the game.
 */
public class PaymentResult {
    /**
     * WelneVia.payComplete serializes these fields by name with Gson's lower-case-with-underscores
     * policy, so renaming a field changes the key Unity receives, e.g. cpOrderId becomes
     * cp_order_id.
     */
    private final String cpOrderId;
    private final String orderId;
    private final String extra;
    private final String currency;
    private final String itemId;
    private final String roleId;
    private final String serverId;
    private final int money;

    /**
     * Seven string arguments in a row cannot be told apart by type, so callers must keep this
     * exact order.
     */
    public PaymentResult(String cpOrderId, String orderId, String extra, String currency, String itemId,
                         String roleId, String serverId, int money) {
        this.cpOrderId = cpOrderId;
        this.orderId = orderId;
        this.extra = extra;
        this.currency = currency;
        this.itemId = itemId;
        this.roleId = roleId;
        this.serverId = serverId;
        this.money = money;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getExtra() {
        return extra;
    }

    public String getCurrency() {
        return currency;
    }

    public String getItemId() {
        return itemId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public int getMoney() {
        return money;
    }
}
