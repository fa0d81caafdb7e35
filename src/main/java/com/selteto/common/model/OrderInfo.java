/*
 * Plain mutable order bean, filled through setters and passed to a channel's pay. ChannelSDK casts
 * it to ZZOrderInfo, then hands it to the OPPO channel or uses getItemId as the Google product id
 * for billing. No setter checks its input, so range and format rules belong to the caller.
 */
package com.selteto.common.model;

/**
 * An order the game asks a channel to pay: the game's own order id, the item, the amount in the
 * smallest unit of the currency, and the fields its server signs.
 */
public class OrderInfo {
    /**
     * String fields start empty rather than null, so an unset field reads back as empty until its
     * setter runs.
     */
    private String cpOrderId = "";
    private String currency = "";
    private String custom = "";
    private String item = "";
    private String itemDesc = "";
    private String itemId = "";
    /**
     * money and num read 0 when never set; as an int, money tops out at Integer.MAX_VALUE smallest
     * units.
     */
    private int money;
    private int num;
    private String notifyUrl = "";
    private String sign = "";
    /**
     * ts and sign are kept as given; nothing here computes or checks the signature.
     */
    private String ts = "";
    private boolean subscribe;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCustom() {
        return custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

}
