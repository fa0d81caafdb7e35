/* Stand-in for the OPPO GameCenter SDK (vendor AAR, not on any registry): the part of it the in-tree GameCenterInternal, PluginLoader and ProxyInstrumentation call. */
package com.nearme.game.sdk.common.hook;

import android.app.Activity;

public interface InstrumentationCallback {
    void onActivityCreate(Activity act);

    void onActivityStart(Activity act);

    void onActivityResume(Activity act);

    void onActivityPause(Activity act);

    void onActivityStop(Activity act);

    void onActivityDestroy(Activity act);
}
