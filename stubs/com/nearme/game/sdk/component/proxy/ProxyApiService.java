/* Stand-in for the OPPO GameCenter SDK (vendor AAR, not on any registry): the part of it the in-tree GameCenterInternal, PluginLoader and ProxyInstrumentation call. */
package com.nearme.game.sdk.component.proxy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Host service of the game service's plugin; the plugin can't be loaded here, so it binds to
 * nothing.
 */
public class ProxyApiService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
