// Stand-in for the EngageLab push SDK (vendor AAR, not on any registry): the core part. It keeps
// the registration id that MTPushPrivatesApi.init hands out, one per install, in the app's
// preferences.
package com.engagelab.privates.core.api;

import android.content.Context;
import android.content.SharedPreferences;

public class MTCorePrivatesApi {
    /** The stand-in logs nothing of its own, so the debug switch changes nothing. */
    public static void configDebugMode(Context context, boolean enable) {
    }

    /** "" until the push service has been initialised. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString("registration_id", "");
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("engagelab_standin", Context.MODE_PRIVATE);
    }
}
