/* Stand-in for the OPPO GameCenter SDK (vendor AAR, not on any registry): the part of it the in-tree GameCenterInternal, PluginLoader and ProxyInstrumentation call. */
package com.nearme.game.sdk.callback;

public interface ApiCallback {
    void onSuccess(String resultMsg);

    void onFailure(String resultMsg, int resultCode);
}
