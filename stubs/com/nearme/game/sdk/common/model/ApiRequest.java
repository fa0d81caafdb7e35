/* Stand-in for the OPPO GameCenter SDK (vendor AAR, not on any registry): the part of it the in-tree GameCenterInternal, PluginLoader and ProxyInstrumentation call. */
package com.nearme.game.sdk.common.model;

import java.io.Serializable;

public class ApiRequest implements Serializable {
    public int requestCode;
    public byte[] params;
    public long seq;
}
