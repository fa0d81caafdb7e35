// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core / facebook-share):
// sign-in is a sign-in service and a share goes through the Facebook app. The Messenger share
// dialog; it can show when the Messenger app is installed.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.pm.PackageManager;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FacebookDialogBase;
import com.selteto.common.Common;

public final class MessageDialog extends FacebookDialogBase {
    private static final String MESSENGER_PACKAGE = "com.facebook.orca";

    public MessageDialog(Activity activity) {
        super(activity, CallbackManagerImpl.RequestCodeOffset.Message.toRequestCode());
    }

    public static boolean canShow(Class<?> contentType) {
        try {
            Common.get().getContext().getPackageManager().getPackageInfo(MESSENGER_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected String action() {
        return "com.facebook.platform.action.request.MESSAGE_DIALOG";
    }
}
