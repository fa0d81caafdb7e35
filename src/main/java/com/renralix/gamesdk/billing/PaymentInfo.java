/*
 * Holds one order's local fields together with its Play Billing Purchase, filled either from order
 * and role objects or column by column from database rows. The signature and original-JSON setters
 * build the Purchase once both strings are non-empty, and their getters fall back to an attached
 * Purchase. This lets the object go from stored strings to a live Purchase or the other way.
 * Equality and hashing use only cpOrderId.
 */
package com.renralix.gamesdk.billing;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.renralix.gamesdk.ZZRoleInfo;
import com.selteto.common.model.ZZOrderInfo;

import java.util.Objects;

import org.json.JSONException;

public class PaymentInfo {
    /**
     * equals calls cpOrderId.equals, so cpOrderId must never be set to null, even though its
     * default is an empty string.
     */
    private String cpOrderId = "";
    private String orderId = "";
    private Purchase purchase;
    private String purchaseSignature;
    private String purchaseOriginalJson;
    private int orderStat;
    private String extra = "";
    private long mPurchaseDate;
    private String currency = "USD";
    private String itemId = "";
    private int money;
    private String roleId = "";
    private String serverId = "";

    /**
     * Copies the order fields only; setRoleInfo supplies the role fields, and the orderId and
     * purchase data are left as they were.
     */
    public void setOrderInfo(ZZOrderInfo orderInfo) {
        this.cpOrderId = orderInfo.getCpOrderId();
        this.extra = orderInfo.getCustom();
        this.currency = orderInfo.getCurrency();
        this.itemId = orderInfo.getItemId();
        this.money = orderInfo.getMoney();
    }

    public void setRoleInfo(ZZRoleInfo roleInfo){
        this.roleId = roleInfo.getRoleId();
        this.serverId = roleInfo.getServerId();
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * When no signature is stored, this takes it from the attached Purchase and caches it in the
     * field.
     */
    public String getPurchaseSignature() {
        if(TextUtils.isEmpty(this.purchaseSignature) && this.purchase != null){
            this.purchaseSignature = this.purchase.getSignature();
        }
        return purchaseSignature;
    }

    /**
     * A Purchase is built only when none is attached and both strings are non-empty, so whichever
     * of this and setPurchaseOriginalJson runs second builds it; a parse failure leaves purchase
     * null.
     */
    public void setPurchaseSignature(String purchaseSignature) {
        this.purchaseSignature = purchaseSignature;
        if (this.purchase == null && !TextUtils.isEmpty(this.purchaseOriginalJson) && !TextUtils.isEmpty(this.purchaseSignature)){
            try{
                this.purchase = new Purchase(this.purchaseOriginalJson, this.purchaseSignature);
            }catch (JSONException ignored){
                ignored.printStackTrace();
            }
        }
    }

    public String getPurchaseOriginalJson() {
        if(TextUtils.isEmpty(this.purchaseOriginalJson) && this.purchase != null){
            this.purchaseOriginalJson = this.purchase.getOriginalJson();
        }
        return purchaseOriginalJson;
    }

    /**
     * Follows the same rule as setPurchaseSignature, so iterator's order of calls, signature first
     * and then JSON, triggers the build here.
     */
    public void setPurchaseOriginalJson(String purchaseOriginalJson) {
        this.purchaseOriginalJson = purchaseOriginalJson;
        if (this.purchase == null && !TextUtils.isEmpty(this.purchaseOriginalJson) && !TextUtils.isEmpty(this.purchaseSignature)){
            try{
                this.purchase = new Purchase(this.purchaseOriginalJson, this.purchaseSignature);
            }catch (JSONException ignored){
                ignored.printStackTrace();
            }
        }
    }

    public int getOrderStat() {
        return orderStat;
    }

    public void setOrderStat(int orderStat) {
        this.orderStat = orderStat;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Purchase getPurchase() {
        return purchase;
    }
    /**
     * Replaces any Purchase built from the strings; the stored signature and JSON are not changed
     * to match it.
     */
    public void setPurchase(Purchase purchase) {
        this.purchase = purchase;
    }

    public long getPurchaseDate() {
        return mPurchaseDate;
    }
    public void setPurchaseDate(long mPurchaseDate) {
        this.mPurchaseDate = mPurchaseDate;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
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

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PaymentInfo that = (PaymentInfo) o;
        // Objects with different orderId values but the same cpOrderId are equal, which is how
        // iterator collapses rows.
        return cpOrderId.equals(that.cpOrderId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpOrderId);
    }

    /**
     * Shows the IDs, purchase strings and state only; money, currency, item and role fields are
     * left out.
     */
    @Override
    public String toString() {
        return "PaymentInfo{" +
                "cpOrderId='" + cpOrderId + '\'' +
                ", orderId='" + orderId + '\'' +
                ", purchase_signature='" + purchaseSignature + '\'' +
                ", purchaseOriginalJson='" + purchaseOriginalJson + '\'' +
                ", orderStat=" + orderStat +
                '}';
    }

}
