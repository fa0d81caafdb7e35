/* Stand-in for the OPPO GameCenter SDK (vendor AAR, not on any registry): the part of it the in-tree GameCenterInternal, PluginLoader and ProxyInstrumentation call. */
package com.nearme.game.sdk.component.proxy;

import android.app.Activity;

/**
 * Host screen of the game service's plugin; the plugin itself can't be loaded here.
 */
public class ProxyActivity extends Activity {
}
