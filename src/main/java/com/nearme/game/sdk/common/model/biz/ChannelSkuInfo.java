/*
 * Serializable pair of a channel string and a sku id string; the fixed serialVersionUID keeps
 * serialized instances readable while the field layout stays compatible.
 */
package com.nearme.game.sdk.common.model.biz;

import java.io.Serializable;

public class ChannelSkuInfo implements Serializable {
    private static final long serialVersionUID = -318621274022402198L;
    private String channel;
    private String skuId;

    /**
     * Leaves both fields null until the setters are called.
     */
    public ChannelSkuInfo() {
    }

    public ChannelSkuInfo(String channel, String skuId) {
        this.channel = channel;
        this.skuId = skuId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }
}
