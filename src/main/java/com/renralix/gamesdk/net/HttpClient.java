/*
 * Sends the SDK's account and payment requests to the platform API as POSTs: third-party and
 * visitor login, email and third-party binding, bind listing, order creation and purchase
 * delivery. Each method joins the shared getCommonParams string with its own arguments and points
 * the request at the base URL chosen by initParams. It also wraps the caller's callback in
 * OverseasHttpCallback. That wrapper rewrites failure messages through Helper.matchString before
 * passing them on, so callers receive localized text for known error codes.
 */
package com.renralix.gamesdk.net;

import com.android.billingclient.api.Purchase;
import com.renralix.gamesdk.R;
import com.renralix.gamesdk.ZZRoleInfo;
import com.renralix.gamesdk.common.Helper;
import com.selteto.common.AppConfig;
import com.selteto.common.helper.PackageHelper;
import com.selteto.common.helper.StringHelper;
import com.selteto.common.model.DeviceInfo;
import com.selteto.common.model.UserInfo;
import com.selteto.common.model.ZZOrderInfo;
import com.selteto.common.net.HttpBuilder;
import com.selteto.common.net.HttpCallback;

public class HttpClient {

    private static final String TAG = "HttpClient";
    private static String RENRALIX_URL = "https://api.game-platform.example";
    private static String BAMBOO_URL = "https://portal.game-platform.example";

    /**
     * Must run after AppConfig's dev flag is known and before any request. The base URL fields are
     * static and otherwise keep the production hosts. In dev mode the host prefixes are swapped
     * for their test counterparts.
     */
    public static void initParams() {

        if (AppConfig.getInstance().getIsDev()) {
            RENRALIX_URL = "https://api.game-platform.example".replace("https://api", "https://api-test");
            BAMBOO_URL = "https://portal.game-platform.example".replace("https://portal", "https://portal-test");
        } else {
            RENRALIX_URL = "https://api.game-platform.example";
            BAMBOO_URL = "https://portal.game-platform.example";
        }
    }

    public static String getCommonParams() {

        // Rebuilt on every call, so the current channel, app and device values are used. The
        // values are joined as-is, and each endpoint method either appends more pairs to this
        // string or adds them with putArgs.
        return "plat=renralix"
                + "&channel=" + AppConfig.getInstance().getSdkChannel()
                + "&app_id=" + AppConfig.getInstance().getChannelAppId()
                + "&device_id=" + DeviceInfo.getDeviceId()
                + "&package_name=" + PackageHelper.getPackageName()
                + "&agent=renralix_android"
                + "&sdk_version=1.0.551"
                + "&device_type=android";
    }

    public static void loginGoogle(String idToken, HttpCallback callback) {

        String url = RENRALIX_URL + "/login/google";
        String params = getCommonParams();
        HttpBuilder.newBuilder()
                .setUrl(url)
                .setArgs(params)
                .putArgs("idToken", idToken)
                .doPost(new OverseasHttpCallback(callback))
                .callHttp();
    }

    public static void loginFacebook(String userId, String accessToken, HttpCallback callback) {

        String url = RENRALIX_URL + "/login/meta";
        String params = getCommonParams();
        HttpBuilder.newBuilder()
                .setUrl(url)
                .setArgs(params)
                .putArgs("accessToken", accessToken)
                .putArgs("userId", userId)
                .doPost(new OverseasHttpCallback(callback))
                .callHttp();
    }

    public static void loginVisitor(HttpCallback callback) {

        String url = RENRALIX_URL + "/login/visitor";
        String params = getCommonParams();
        HttpBuilder.newBuilder()
                .setUrl(url)
                .setArgs(params)
                .doPost(new OverseasHttpCallback(callback))
                .callHttp();
    }

    public static void sendBindEmailCode(String email, HttpCallback callback) {

        String url = RENRALIX_URL + "/email/bind";
        String params = getCommonParams();
        HttpBuilder.newBuilder()
                .setUrl(url)
                .setArgs(params)
                .putArgs("email", email)
                .doPost(new OverseasHttpCallback(callback))
                .callHttp();
    }

    public static void bindEmail(String userId, String email, String code, HttpCallback callback) {

        String url = RENRALIX_URL + "/bind/email";
        String params = getCommonParams();
        HttpBuilder.newBuilder()
                .setUrl(url)
                .setArgs(params)
                .putArgs("email", email)
                .putArgs("userId", userId)
                .putArgs("code", code)
                .doPost(new OverseasHttpCallback(callback))
                .callHttp();
    }

    public static void bindGoogle(UserInfo userInfo, HttpCallback callback) {

        String url = RENRALIX_URL + "/bind/google";
        String params = getCommonParams();
        // Requires getThirdPartyUserInfo() to be non-null, since its token is read while the
        // request is built. A null there throws instead of reaching the callback.
        HttpBuilder.newBuilder()
                .setUrl(url)
                .setArgs(params)
                .putArgs("userId", userInfo.getUserID())
                .putArgs("idToken", userInfo.getThirdPartyUserInfo().getToken())
                .doPost(new OverseasHttpCallback(callback))
                .callHttp();
    }

    public static void bindFacebook(UserInfo userInfo, HttpCallback callback) {

        String url = RENRALIX_URL + "/bind/meta";
        String params = getCommonParams();
        // Same precondition as bindGoogle; in addition, the third-party UID is sent as thirdUserId
        // next to the access token.
        HttpBuilder.newBuilder()
                .setUrl(url)
                .setArgs(params)
                .putArgs("userId", userInfo.getUserID())
                .putArgs("thirdUserId", userInfo.getThirdPartyUserInfo().getUID())
                .putArgs("accessToken", userInfo.getThirdPartyUserInfo().getToken())
                .doPost(new OverseasHttpCallback(callback))
                .callHttp();
    }

    public static void bindList(UserInfo userInfo, HttpCallback callback) {

        String url = RENRALIX_URL + "/bind/list";
        String params = getCommonParams();
        HttpBuilder.newBuilder()
                .setUrl(url)
                .setArgs(params)
                .putArgs("userId", userInfo.getUserID())
                .doPost(new OverseasHttpCallback(callback))
                .callHttp();
    }

    public static void createOrder(ZZOrderInfo orderInfo, ZZRoleInfo roleInfo, HttpCallback callback) {

        String url = RENRALIX_URL + "/pay/order/create/google";
        String params = getCommonParams();
        // Builds the whole argument string by hand. Only custom, role_name and notify_url go
        // through urlEncodeUTF8. The ts and sign values are sent exactly as orderInfo holds them,
        // and nothing here computes them.
        params = params + "&user_id=" + roleInfo.getUserId() + "&money=" +
                orderInfo.getMoney() + "&num=" +
                orderInfo.getNum() + "&custom=" +
                StringHelper.urlEncodeUTF8(orderInfo.getCustom()) + "&item_id=" +
                orderInfo.getItemId() + "&item=" +
                orderInfo.getItem() + "&server_id=" +
                roleInfo.getServerId() + "&server_name=" +
                roleInfo.getServerName() + "&role_id=" +
                roleInfo.getRoleId() + "&role_name=" +
                StringHelper.urlEncodeUTF8(roleInfo.getRoleName()) + "&cp_order_id=" +
                orderInfo.getCpOrderId() + "&notify_url=" +
                StringHelper.urlEncodeUTF8(orderInfo.getNotifyUrl()) + "&ts=" +
                orderInfo.getTs() + "&sign=" +
                orderInfo.getSign();
        HttpBuilder.newBuilder()
                .setUrl(url)
                .setArgs(params)
                .doPost(new OverseasHttpCallback(callback))
                .callHttp();
    }

    /**
     * Reports a completed purchase by sending its purchase token with the product id. The caller
     * supplies productId separately rather than having it read from the Purchase.
     */
    public static void consumePurchase(Purchase purchase, String productId, HttpCallback callback) {

        String url = RENRALIX_URL + "/google/delivery";
        String params = getCommonParams();
        HttpBuilder.newBuilder()
                .setUrl(url)
                .setArgs(params)
                .putArgs("productId", productId)
                .putArgs("purchaseToken", purchase.getPurchaseToken())
                .doPost(new OverseasHttpCallback(callback))
                .callHttp();
    }

    /**
     * Wraps every request's callback so failures get a uniform message. All other callbacks are
     * inherited unchanged from MainThreadHttpCallback.
     */
    static class OverseasHttpCallback extends HttpBuilder.MainThreadHttpCallback {

        public OverseasHttpCallback(HttpCallback callback) {
            super(callback);
        }

        @Override
        public void onFail(int code, String message) {
            // 处理统一的错误提示
            String msg = Helper.matchString(code);
            // Precedence: a mapped code message replaces the server's message, else the server's
            // non-empty message is kept, else a generic network error is used. For example, code
            // 106 gives the already-bound text, code 500 with "timeout" keeps "timeout", and code
            // 500 with an empty message gives the network error text.
            if (!msg.isEmpty()) {
                message = msg;
            }
            // Without an application context this fallback is also empty, so an empty message can
            // still be passed on.
            if (message == null || message.isEmpty()) {
                message = Helper.getString(R.string.renralix_game_sdk_net_error);
            }
            super.onFail(code, message);
        }
    }
}
