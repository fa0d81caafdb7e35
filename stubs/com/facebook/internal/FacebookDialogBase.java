// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core / facebook-share):
// sign-in is a sign-in service and a share goes through the Facebook app. A dialog opens the SDK's
// activity for result with the content to share; the Facebook app behind that activity is not
// here, so the outcome is whatever result the host hands back (RESULT_OK: success with an optional
// "post_id" extra; an "error" extra: error; else cancel), through the CallbackManager the host
// forwards activity results to.
package com.facebook.internal;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public abstract class FacebookDialogBase {
    public static final String FACEBOOK_ACTIVITY = "com.facebook.FacebookActivity";
    public static final String EXTRA_ACTION = "com.facebook.platform.protocol.PROTOCOL_ACTION";
    public static final String EXTRA_CONTENT_URL = "com.facebook.platform.extra.LINK";

    private final Activity activity;
    private final int requestCode;

    protected FacebookDialogBase(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    protected abstract String action();

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra("error");
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("post_id")));
            } else {
                callback.onCancel();
            }
            return true;
        });
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(activity.getPackageName(), FACEBOOK_ACTIVITY));
        intent.putExtra(EXTRA_ACTION, action());
        if (content.getContentUrl() != null) {
            intent.putExtra(EXTRA_CONTENT_URL, content.getContentUrl().toString());
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
