/* Stand-in for the OPPO GameCenter SDK's public API (vendor AAR, not on any registry). The real one
   installs a plugin .so, binds a service in a second process and replaces the ActivityThread's
   Instrumentation (the in-tree GameCenterInternal); none of that can run here, and the
   Instrumentation hook would take Robolectric's place, so this one stands alone: the region comes
   from the setting oppo.stub.region, and a payment stays unpaid unless a test's own call sets it. */
package com.nearme.game.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;

public class GameCenterSDK {
    public static final String REGION_SETTING = "oppo.stub.region";
    public static final int RESULT_CODE_PAY_CANCEL = 1004;
    public static final int RESULT_CODE_ERROR = 1010;

    private static GameCenterSDK instance;

    private final Context context;
    private final String appSecret;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean paid;

    private GameCenterSDK(String appSecret, Context context) {
        this.appSecret = appSecret;
        this.context = context.getApplicationContext();
    }

    public static void init(String appSecret, Context context) {
        instance = new GameCenterSDK(appSecret, context);
    }

    /**
     * Null before init, like the SDK's.
     */
    public static GameCenterSDK getInstance() {
        return instance;
    }

    /**
     * The region of the OPPO account, as {"region":"ID"}.
     */
    public void doGetRegion(ApiCallback callback) {
        String region = System.getProperty(REGION_SETTING, "");
        mainHandler.post(() -> {
            if (region.isEmpty()) {
                callback.onFailure("region unknown", RESULT_CODE_ERROR);
            } else {
                callback.onSuccess("{\"region\":\"" + region + "\"}");
            }
        });
    }

    /**
     * Answers the pay screen's outcome: the order is paid only after setPaid(true).
     */
    public void doPay(Context context, PayInfo payInfo, ApiCallback callback) {
        boolean isPaid = paid;
        paid = false;
        mainHandler.post(() -> {
            if (isPaid) {
                callback.onSuccess(payInfo.getOrder());
            } else {
                callback.onFailure("not paid", RESULT_CODE_PAY_CANCEL);
            }
        });
    }

    /**
     * For a test: the next doPay is paid.
     */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }
}
