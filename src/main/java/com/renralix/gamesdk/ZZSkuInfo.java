/*
 * Holds the store data for one product: its ID, type, name, description and price. It is filled
 * either through the full constructor or by copying a Play Billing ProductDetails into an instance
 * with toZZSkuInfo. An instance made with the no-argument constructor returns empty strings and a
 * zero amount until it is filled.
 */
package com.renralix.gamesdk;

import com.android.billingclient.api.ProductDetails;

public class ZZSkuInfo {
    private String productId;
    private String type;
    private String name;
    private String description;
    private String price;
    private String priceCurrencyCode;
    /**
     * Price in millionths of the currency unit, as the Billing library gives it, so 1990000 means
     * 1.99 in priceCurrencyCode.
     */
    private long priceAmountMicros;

    public ZZSkuInfo() {
        productId = "";
        type = "";
        name = "";
        description = "";
        price = "";
        priceCurrencyCode = "";
        priceAmountMicros = 0;
    }

    public String getProductId() {
        return productId;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public ZZSkuInfo(String productId, String type, String name, String description, String price,
                     String priceCurrencyCode, long priceAmountMicros) {
        this.productId = productId;
        this.type = type;
        this.name = name;
        this.description = description;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.priceAmountMicros = priceAmountMicros;
    }

    /**
     * The identity fields are always overwritten. The three price fields change only when a
     * one-time purchase offer exists. A product without one, such as a subscription, keeps its
     * earlier price values.
     */
    public void toZZSkuInfo(ProductDetails productDetails) {
        this.productId = productDetails.getProductId();
        this.type = productDetails.getProductType();
        this.name = productDetails.getName();
        this.description = productDetails.getDescription();
        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
        if (oneTimePurchaseOfferDetails != null) {
            // This is the formatted display string, which is separate from the numeric micros
            // amount.
            this.price = oneTimePurchaseOfferDetails.getFormattedPrice();
            this.priceCurrencyCode = oneTimePurchaseOfferDetails.getPriceCurrencyCode();
            this.priceAmountMicros = oneTimePurchaseOfferDetails.getPriceAmountMicros();
        }
    }
}
