/* Stand-in for the OPPO GameCenter SDK (vendor AAR, not on any registry): the part of it the in-tree GameCenterInternal, PluginLoader and ProxyInstrumentation call. */
package com.nearme.game.sdk.common.model.biz;

import java.io.Serializable;

public class GameCenterSettings implements Serializable {
    public boolean isDebugModel;
    public boolean isSingleGame;
}
