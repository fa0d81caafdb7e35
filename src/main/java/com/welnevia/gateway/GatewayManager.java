/*
 * Drives the game shell's login. On init it fetches the gateway, saves it and hands it to
 * HttpConfig. It then runs a login requested while the gateway was missing, resumes a stored
 * token, or shows the login menu. Guest, Google and Facebook logins go through the channel adapter
 * first and then the game server; e-mail and token logins go straight to the server. Each server
 * login also fetches the user profile, saves the login data, updates the view model, tells Unity
 * and calls the registered callbacks. Screen work and callbacks are posted to a main-looper
 * handler, and all state lives in the singleton.
 */
package com.welnevia.gateway;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.google.gson.Gson;
import com.renralix.gamesdk.Gamesdk;
import com.renralix.gamesdk.account.Account;
import com.renralix.gamesdk.account.AccountCompleteCallback;
import com.welnevia.ChannelInterface;
import com.welnevia.AdvertInterface;
import com.welnevia.Sdk;
import com.welnevia.Constant;
import com.welnevia.JSONParse;
import com.welnevia.R;
import com.welnevia.config.HttpConfig;
import com.welnevia.config.TableConfigKt;
import com.welnevia.config.UserConfigKt;
import com.welnevia.datareceiver.NetworkDataReceiverKt;
import com.welnevia.model.RenralixUserInfo;
import com.welnevia.net.RetrofitClientKt;
import com.welnevia.ui.BambooFragmentManagerKt;
import com.welnevia.ui.NativeInterface;
import com.welnevia.ui.UIUtilsKt;
import com.welnevia.ui.UnityLoadingFragment;
import com.welnevia.ui.viewmodel.BambooViewModel;
import com.selteto.common.AppConfig;
import com.selteto.common.Common;
import com.selteto.common.SDKLog;
import com.selteto.common.helper.JSONHelper;
import com.selteto.common.helper.SPHelper;
import com.selteto.common.model.DeviceInfo;
import com.selteto.common.model.MassUserInfo;
import com.selteto.common.model.UserInfo;
import com.selteto.common.net.HttpBuilder;
import com.selteto.common.net.HttpCallback;
import com.selteto.common.net.UnitlsKt;

import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;

/**
 * The game's gateway and login: fetches the gateway (server addresses), logs in as guest, with a
 * third-party token or by e-mail, keeps the token and the user, and tells the screens and Unity.
 */
public class GatewayManager {
    private static final String TAG = "GatewayManager";
    /**
     * These are the keys under which SPHelper keeps the gateway object, the last login's data
     * (which holds its token) and that login's type. Logout deletes only the last two.
     */
    private static final String SP_GATEWAY_JSON = "gateway_json";
    private static final String SP_LOGIN_JSON = "login_json";
    private static final String SP_LOGIN_TYPE = "login_type";
    private static volatile GatewayManager instance;
    /**
     * The field is static, so attribution code can set it before the singleton exists. The value
     * stays until consumed, and null is always stored as an empty string.
     */
    private static String googleAdsDeepLinkValue = "";

    /**
     * onLoginComplete sets the user, mouldGroup and massToken. logout resets the user, the token
     * and mRoleType to null, empty and -1.
     */
    public MassUserInfo mMassUserInfo;
    public int mRoleType = -1;
    public String mouldGroup = "";
    public String massToken = "";

    /**
     * A copy-on-write list lets a callback add or remove itself while a result is being delivered,
     * without breaking the loop over the list.
     */
    private final CopyOnWriteArrayList<LoginResultCallback> mLoginResultCallbacks = new CopyOnWriteArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private FragmentActivity mActivity;
    /**
     * isGatewayReady is set when a gateway reply is accepted and cleared when the request fails.
     * mPendingLoginType keeps a login asked for while the gateway was missing, until onGateway
     * replays it or onGatewayFail drops it.
     */
    private boolean isGatewayReady;
    private String mPendingLoginType;

    public interface LoginResultCallback {
        void onSuccess(RenralixUserInfo userInfo);

        void onError(int code, String msg);
    }

    /**
     * Double-checked locking on the volatile field creates a single instance, even when several
     * threads call this at first use.
     */
    public static GatewayManager getInstance() {
        if (instance == null) {
            synchronized (GatewayManager.class) {
                if (instance == null) {
                    instance = new GatewayManager();
                }
            }
        }
        return instance;
    }

    public static String getGatewayJson() {
        return SPHelper.get(SP_GATEWAY_JSON, "");
    }

    public static String getLoginJson() {
        return SPHelper.get(SP_LOGIN_JSON, "");
    }

    public static int getRoleType() {
        return getInstance().mRoleType;
    }

    public static String peekGoogleAdsDeepLinkValue() {
        return googleAdsDeepLinkValue == null ? "" : googleAdsDeepLinkValue;
    }

    public static void consumeGoogleAdsDeepLinkValue() {
        googleAdsDeepLinkValue = "";
    }

    /**
     * The attribution SDKs hand the deep link value over here (DeepLinkValue).
     */
    public static void setGoogleAdsDeepLinkValue(String value) {
        googleAdsDeepLinkValue = value == null ? "" : value;
    }

    public void setLoginResultCallback(LoginResultCallback callback) {
        // Null and already-registered callbacks are ignored, so each callback is told at most once
        // per result.
        if (callback != null && !mLoginResultCallbacks.contains(callback)) {
            mLoginResultCallbacks.add(callback);
        }
    }

    public void removeLoginResultCallback(LoginResultCallback callback) {
        mLoginResultCallbacks.remove(callback);
    }

    /**
     * Start of the game shell, while the splash plays: the gateway; a stored login is resumed,
     * otherwise the login menu follows the splash. Runs once per host activity.
     */
    public void init(FragmentActivity activity) {
        // A second call with the same activity does nothing. A different activity replaces the
        // stored one and fetches the gateway again.
        if (mActivity == activity) {
            return;
        }
        mActivity = activity;
        requestGateway();
    }

    private void requestGateway() {
        // The loading bar shows 5 while the area and the gateway are fetched. onGateway raises it
        // to 20 and a finished login to 40.
        setLoading(R.string.LP_LOADING, 5);
        // The area lookup runs first, and a null area keeps the previous one. The gateway request
        // follows in either case, so a failed lookup does not block login.
        RetrofitClientKt.getAddressWithIP(area -> {
            if (area != null) {
                UserConfigKt.setArea(area);
            }
            RetrofitClientKt.getGateway(GatewayConfig.getInstance().getGatewayUrl(), new HttpCallback() {
                @Override
                public void onSuccess(String json) {
                    // Both outcomes are posted to the main handler before they touch screens or
                    // state.
                    mHandler.post(() -> onGateway(json));
                }

                @Override
                public void onFail(int code, String msg) {
                    SDKLog.e(TAG, "gateway fail " + code + " " + msg);
                    mHandler.post(() -> {
                        showToast(UIUtilsKt.codeToString(code, msg, R.string.core_geteway_fail));
                        onGatewayFail();
                    });
                }
            });
            return Unit.INSTANCE;
        });
    }

    private void onGateway(String json) {
        JSONHelper body = new JSONHelper(json);
        JSONHelper gateway = body.getJSONObject("gateway");
        // A non-zero code, a missing code (read as -1) or an empty gateway object is handled the
        // same as a failed request.
        if (body.getInt("code", -1) != 0 || gateway.isEmpty()) {
            showToast(Common.get().getContext().getString(R.string.core_geteway_data_null));
            onGatewayFail();
            return;
        }
        // HttpConfig takes its base addresses from this gateway. Every later request builds its
        // URL from getAPI_URL_APP(), so no login can be sent before this point.
        SPHelper.save(SP_GATEWAY_JSON, gateway.toString());
        HttpConfig.INSTANCE.setUrl(gateway);
        NetworkDataReceiverKt.dnsResolverGateway(gateway);
        isGatewayReady = true;
        setLoading(R.string.LP_LOADING, 20);

        String loginJson = getLoginJson();
        String token = new JSONHelper(loginJson).getString("token");
        // A login the user already asked for wins over a stored token, and with neither the menu
        // is shown. For example: the first gateway fetch fails and the menu appears; the user taps
        // Google, which parks the type and refetches; on success Google login runs here.
        if (mPendingLoginType != null) {
            // The parked type is cleared before the login starts, so a later gateway reply does
            // not replay it.
            String type = mPendingLoginType;
            mPendingLoginType = null;
            loginWithType(type);
        } else if (!TextUtils.isEmpty(token)) {
            loginWithToken(token);
        } else {
            showLoginMenu();
        }
    }

    /**
     * Without a gateway only the login menu is left; its buttons ask for the gateway again.
     */
    private void onGatewayFail() {
        isGatewayReady = false;
        if (mPendingLoginType != null) {
            // A retry from the login menu, which is already shown.
            mPendingLoginType = null;
            // The callbacks get the error, and the menu is not shown a second time.
            notifyError(-1, Common.get().getContext().getString(R.string.core_login_fail));
            return;
        }
        showLoginMenu();
    }

    /**
     * The login menu takes the place of the loading screen the splash hands on to, so it waits
     * until the splash has gone.
     */
    private void showLoginMenu() {
        FragmentActivity activity = mActivity;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // This retries every 300 ms, with no limit, until the content slot holds
        // UnityLoadingFragment and the nav graph is at the bridge. It stops early only when the
        // activity is gone or finishing.
        if (!(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof UnityLoadingFragment)
                || !isNavAtBridge(activity)) {
            mHandler.postDelayed(this::showLoginMenu, 300);
            return;
        }
        BambooFragmentManagerKt.dismissLoadingFragment(activity);
        // The pop runs first: while the nav graph holds only the bridge it pops the loading
        // screen, and not the login menu that follows.
        activity.getSupportFragmentManager().executePendingTransactions();
        BambooFragmentManagerKt.showMainLoginFragment(activity);
    }

    /**
     * Returns false when there is no nav host fragment or no current destination.
     */
    private boolean isNavAtBridge(FragmentActivity activity) {
        NavHostFragment navHostFragment = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.bamboo_core_nav_view);
        if (navHostFragment == null) {
            return false;
        }
        NavController navController = navHostFragment.getNavController();
        return navController.getCurrentDestination() != null && navController.getCurrentDestination().getId() == R.id.bridgeFragment;
    }

    public void loginWithType(String type) {
        SDKLog.i(TAG, "loginWithType " + type);
        // Without a gateway the type is parked and the gateway fetched again. onGateway then runs
        // the parked login, or onGatewayFail reports it as an error.
        if (!isGatewayReady) {
            mPendingLoginType = type;
            requestGateway();
            return;
        }
        ChannelInterface channel = Sdk.getInstance().getChannelAdapter();
        if (channel == null || mActivity == null) {
            notifyError(-1, Common.get().getContext().getString(R.string.core_login_fail));
            return;
        }
        // Any type other than Google or Facebook maps to TYPE_VISITOR, including null or an
        // unknown string.
        int accountType;
        if (Constant.LOGIN_GOOGLE.equals(type)) {
            accountType = Account.TYPE_GOOGLE;
        } else if (Constant.LOGIN_FACEBOOK.equals(type)) {
            accountType = Account.TYPE_FACEBOOK;
        } else {
            accountType = Account.TYPE_VISITOR;
        }
        // The listener is set again on each call, before channel.login, so the platform's result
        // for this login reaches mChannelLoginListener.
        Gamesdk.getInstance().setLoginListener(mChannelLoginListener);
        channel.login(mActivity, accountType);
    }

    /**
     * The channel's account (guest, Google or Facebook, logged in on the platform) is logged in to
     * the game with the platform's user id and token.
     */
    private final AccountCompleteCallback mChannelLoginListener = new AccountCompleteCallback() {
        @Override
        public void onSuccess(UserInfo userInfo) {
            // The platform user is stored and its open id is passed to the advert adapter. The
            // platform's user id and token are then exchanged at login/channel, and the reply goes
            // through LoginHttpCallback with no caller callback.
            Common.get().setUserInfo(userInfo);
            AdvertInterface advert = Sdk.getInstance().getAdvertAdapter();
            if (advert != null) {
                advert.taLogin(userInfo.getOpenId());
            }
            String type = userInfo.getAccountType();
            HttpBuilder.newBuilder()
                    .setUrl(HttpConfig.INSTANCE.getAPI_URL_APP() + "login/channel")
                    .putArgs("type", type)
                    .putArgs("channel_user_id", userInfo.getUserID())
                    .putArgs("token", userInfo.getToken())
                    .putArgs("device_id", DeviceInfo.getDeviceId())
                    .putArgs("channel", GatewayConfig.getInstance().getLoginChannel())
                    .doPost(new LoginHttpCallback(type, null))
                    .callHttp();
        }

        @Override
        public void onCancel() {
            // A cancel only notifies the callbacks; unlike a failure, it shows no toast.
            notifyError(-1, Common.get().getContext().getString(R.string.core_login_cancel));
        }

        @Override
        public void onFail(int code, String msg) {
            String message = UIUtilsKt.codeToString(code, msg, R.string.core_login_fail);
            showToast(message);
            notifyError(code, message);
        }
    };

    /**
     * On success the caller's callback runs after onLoginComplete. On failure it gets the readable
     * message built from the code.
     */
    public void emailPasswordLogin(String email, String password, HttpCallback callback) {
        HttpBuilder.newBuilder()
                .setUrl(HttpConfig.INSTANCE.getAPI_URL_APP() + "login/email")
                .putArgs("email", email)
                .putArgs("password", password)
                .putArgs("device_id", DeviceInfo.getDeviceId())
                .doPost(new LoginHttpCallback(Constant.LOGIN_EMAIL, callback))
                .callHttp();
    }

    /**
     * Resumes the stored login at start. If the server refuses it, the stored login is deleted and
     * the menu is shown instead of an error.
     */
    private void loginWithToken(String token) {
        HttpBuilder.newBuilder()
                .setUrl(HttpConfig.INSTANCE.getAPI_URL_APP() + "login/token")
                .putArgs("token", token)
                .putArgs("device_id", DeviceInfo.getDeviceId())
                .doPost(new LoginHttpCallback(Constant.LOGIN_TOKEN, null))
                .callHttp();
    }

    /**
     * Unlike register and forgetPassword, a refusal here also shows a toast before the callback
     * hears of it.
     */
    public void sendEmailCode(String email, HttpCallback callback) {
        HttpBuilder.newBuilder()
                .setUrl(HttpConfig.INSTANCE.getAPI_URL_APP() + "email/sendCode")
                .putArgs("email", email)
                .doPost(new HttpBuilder.MainThreadHttpCallback(new ToastHttpCallback(callback, R.string.bamboo_core_sdk_net_error)))
                .callHttp();
    }

    public void emailRegister(String email, String code, String password, HttpCallback callback) {
        HttpBuilder.newBuilder()
                .setUrl(HttpConfig.INSTANCE.getAPI_URL_APP() + "email/register")
                .putArgs("email", email)
                .putArgs("code", code)
                .putArgs("password", password)
                .putArgs("device_id", DeviceInfo.getDeviceId())
                .doPost(new HttpBuilder.MainThreadHttpCallback(callback))
                .callHttp();
    }

    public void forgetPassword(String email, String code, String password, HttpCallback callback) {
        HttpBuilder.newBuilder()
                .setUrl(HttpConfig.INSTANCE.getAPI_URL_APP() + "email/forgetPassword")
                .putArgs("email", email)
                .putArgs("code", code)
                .putArgs("password", password)
                .doPost(new HttpBuilder.MainThreadHttpCallback(callback))
                .callHttp();
    }

    /**
     * Drops the stored login, logs the channel's account out, closes the screens shown over the
     * login and goes back to the login menu.
     */
    public void logout() {
        // Both stored keys and the in-memory login are cleared first, so the next start shows the
        // menu instead of resuming the token.
        SPHelper.del(SP_LOGIN_JSON);
        SPHelper.del(SP_LOGIN_TYPE);
        mMassUserInfo = null;
        massToken = "";
        mRoleType = -1;
        ChannelInterface channel = Sdk.getInstance().getChannelAdapter();
        if (channel != null && mActivity != null) {
            channel.logout(mActivity);
        }
        AdvertInterface advert = Sdk.getInstance().getAdvertAdapter();
        if (advert != null) {
            advert.taLogout();
        }
        // Pending transactions are executed so hideFragment finishes before the login menu is
        // added.
        mHandler.post(() -> {
            if (mActivity != null) {
                getViewModel(mActivity).isLoginComplete().setValue(false);
                BambooFragmentManagerKt.hideFragment(mActivity);
                mActivity.getSupportFragmentManager().executePendingTransactions();
                BambooFragmentManagerKt.showMainLoginFragment(mActivity);
            }
        });
    }

    /**
     * The login reply's data holds the token and the server addresses of the login step; the
     * user's game profile is fetched with the token before the login counts as complete.
     */
    private class LoginHttpCallback implements HttpCallback {
        private final String type;
        private final HttpCallback callback;

        LoginHttpCallback(String type, HttpCallback callback) {
            this.type = type;
            this.callback = callback;
        }

        @Override
        public void onSuccess(String json) {
            // The profile fetch must succeed as well. Its failure goes through the same onFail as
            // a refused login, so a token login whose profile fetch fails also drops the stored
            // login.
            JSONHelper data = new JSONHelper(json).getJSONObject("data");
            String token = data.getString("token");
            fetchUserInfo(token, new HttpCallback() {
                @Override
                public void onSuccess(String userJson) {
                    // onLoginComplete runs before the caller's callback, so the caller already
                    // sees the saved token and the updated view model.
                    mHandler.post(() -> {
                        onLoginComplete(type, data, userJson);
                        if (callback != null) {
                            callback.onSuccess(json);
                        }
                    });
                }

                @Override
                public void onFail(int code, String msg) {
                    LoginHttpCallback.this.onFail(code, msg);
                }
            });
        }

        @Override
        public void onFail(int code, String msg) {
            SDKLog.e(TAG, "login " + type + " fail " + code + " " + msg);
            mHandler.post(() -> {
                // A refused token login fails quietly back to the menu. Other types show a toast
                // and pass the readable message, not the raw one, to the callbacks and the caller.
                if (Constant.LOGIN_TOKEN.equals(type)) {
                    // A stored login the server no longer takes: log in again from the menu.
                    SPHelper.del(SP_LOGIN_JSON);
                    showLoginMenu();
                    return;
                }
                String message = UIUtilsKt.codeToString(code, msg, R.string.core_login_fail);
                showToast(message);
                notifyError(code, message);
                if (callback != null) {
                    callback.onFail(code, message);
                }
            });
        }
    }

    private void fetchUserInfo(String token, HttpCallback callback) {
        HttpBuilder.newBuilder()
                .setUrl(HttpConfig.INSTANCE.getAPI_URL_APP() + "user/info")
                .putArgs("token", token)
                .doPost(callback)
                .callHttp();
    }

    private void onLoginComplete(String type, JSONHelper data, String userJson) {
        String token = JSONParse.toBambooUserInfo(data).getToken();
        // The new data replaces the previous login, so the next start resumes with this token.
        SPHelper.save(SP_LOGIN_JSON, data.toString());
        SPHelper.save(SP_LOGIN_TYPE, type);
        massToken = token;
        UserConfigKt.setMassUserToken(token);
        JSONHelper user = new JSONHelper(userJson).getJSONObject("data");
        mMassUserInfo = new Gson().fromJson(user.toString(), MassUserInfo.class);
        mouldGroup = user.getString("mould_group");
        // Network diagnosis starts only when AppConfig enables it.
        if (AppConfig.getInstance().isNetworkDiagnosis()) {
            UnitlsKt.initNetworkDiagnosis(Common.get().getContext(), user.getString("user_id"));
        }
        // HttpConfig takes the login step's addresses from the reply before the two config fetches
        // start.
        HttpConfig.INSTANCE.setLoginStepUrl(data);
        TableConfigKt.fetchConfig();
        TableConfigKt.fetchInterestTagConfig();

        RenralixUserInfo renralixUserInfo = JSONParse.toMassUserInfo(data);
        if (mActivity != null) {
            BambooViewModel viewModel = getViewModel(mActivity);
            // 40 follows the 20 set when the gateway was accepted.
            viewModel.setLoadingProgress(40);
            viewModel.isLoginComplete().setValue(true);
        }
        // Unity receives the login type together with the full login data. The callbacks receive
        // the parsed RenralixUserInfo instead.
        JSONHelper message = new JSONHelper()
                .put("moudle", AccountReceiver.MODULE)
                .put("data", new JSONHelper()
                        .put("action", "login_success")
                        .put("type", type)
                        .put("data", data.jsonObject()).jsonObject());
        NativeInterface.nativeInterface.sendDataToUnity(message.toString());
        for (LoginResultCallback callback : mLoginResultCallbacks) {
            callback.onSuccess(renralixUserInfo);
        }
        // For other login types, or other screens in the content slot, nothing navigates from
        // here.
        if (Constant.LOGIN_TOKEN.equals(type) && mActivity != null
                && mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof UnityLoadingFragment) {
            // A resumed login after the splash has already handed on to the loading screen.
            BambooFragmentManagerKt.showNextFragment();
        }
    }

    /**
     * Errors are posted to the main handler, so the callbacks run on the main thread whichever
     * thread reported the error.
     */
    private void notifyError(int code, String msg) {
        mHandler.post(() -> {
            for (LoginResultCallback callback : mLoginResultCallbacks) {
                callback.onError(code, msg);
            }
        });
    }

    /**
     * The update is skipped when init has not stored an activity yet.
     */
    private void setLoading(int textId, int progress) {
        mHandler.post(() -> {
            if (mActivity != null) {
                BambooViewModel viewModel = getViewModel(mActivity);
                viewModel.setLoadingText(mActivity.getString(textId));
                viewModel.setLoadingProgress(progress);
            }
        });
    }

    private static BambooViewModel getViewModel(FragmentActivity activity) {
        return new ViewModelProvider(activity).get(BambooViewModel.class);
    }

    private void showToast(String msg) {
        mHandler.post(() -> {
            // If init has not stored an activity, the current one from Common's activity manager
            // is used. Empty messages are never shown.
            Activity activity = mActivity != null ? mActivity : Common.get().getActivityManager().getActivity();
            if (activity != null && !TextUtils.isEmpty(msg)) {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the server's reason for a refused request, then passes the result on.
     */
    private class ToastHttpCallback implements HttpCallback {
        private final HttpCallback callback;
        private final int defaultMsg;

        ToastHttpCallback(HttpCallback callback, int defaultMsg) {
            this.callback = callback;
            this.defaultMsg = defaultMsg;
        }

        @Override
        public void onSuccess(String json) {
            if (callback != null) {
                callback.onSuccess(json);
            }
        }

        @Override
        public void onFail(int code, String msg) {
            // defaultMsg is only the fallback text for the toast; the wrapped callback still
            // receives the raw msg.
            showToast(UIUtilsKt.codeToString(code, msg, defaultMsg));
            if (callback != null) {
                callback.onFail(code, msg);
            }
        }
    }
}
