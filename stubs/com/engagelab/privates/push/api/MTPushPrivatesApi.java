// Stand-in for the EngageLab push SDK (vendor AAR, not on any registry): the push part. init
// hands out a registration id and tells the app's receiver that the push connection is up;
// updateTag keeps the tags and answers the receiver with a tag message of the same sequence.
// No push server exists here, so no message ever arrives from outside.
package com.engagelab.privates.push.api;

import android.content.Context;
import android.content.Intent;

import com.engagelab.privates.common.component.MTCommonReceiver;
import com.engagelab.privates.core.api.MTCorePrivatesApi;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class MTPushPrivatesApi {
    private static final Set<String> tags = Collections.synchronizedSet(new LinkedHashSet<>());

    public static void init(Context context) {
        if (MTCorePrivatesApi.getRegistrationId(context).isEmpty()) {
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            MTCorePrivatesApi.prefs(context).edit().putString("registration_id", id).apply();
        }
        Intent intent = MTCommonReceiver.intent(context, MTCommonReceiver.TYPE_CONNECT_STATUS);
        intent.putExtra("connected", true);
        context.sendBroadcast(intent);
    }

    public static void updateTag(Context context, int sequence, String... newTags) {
        tags.clear();
        tags.addAll(Arrays.asList(newTags));
        Intent intent = MTCommonReceiver.intent(context, MTCommonReceiver.TYPE_TAG);
        intent.putExtra("code", 0);
        intent.putExtra("sequence", sequence);
        intent.putExtra("tags", newTags);
        context.sendBroadcast(intent);
    }

    /** The tags last set with updateTag. */
    public static Set<String> getTags() {
        return tags;
    }
}
