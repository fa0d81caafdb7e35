package com.renralix.gamesdk;

import android.content.Context;

import com.renralix.gamesdk.account.Account;
import com.renralix.gamesdk.account.AccountCompleteCallback;
import com.renralix.gamesdk.billing.BillingManager;
import com.renralix.gamesdk.common.Helper;
import com.renralix.gamesdk.common.Storage;
import com.renralix.gamesdk.net.HttpClient;
import com.renralix.gamesdk.ui.GameWindowManager;
import com.selteto.common.SDKLog;
import com.selteto.common.helper.JSONHelper;
import com.selteto.common.model.ThirdPartyUserInfo;
import com.selteto.common.model.UserInfo;
import com.selteto.common.net.HttpCallback;
import com.welnevia.Sdk;

/**
 * Entry of the SDK: holds the app context, the window manager and the billing manager, and turns a
 * provider sign-in into a server login whose user is kept for payments and binding.
 */
public class Gamesdk {
    private static final String TAG = "Gamesdk";
    private static volatile Gamesdk mInstance;
    private Context mAppContext;
    private boolean mIsInit;
    private final GameWindowManager mGameWindowManager = new GameWindowManager();
    /**
     * Built in init, once the app context is set, because its error texts are read at class load.
     */
    private BillingManager mBillingManager;
    /**
     * The caller's listener: told the server user after a login, or why there is none.
     */
    private AccountCompleteCallback mLoginListener;

    /**
     * Told by the providers (Google, Facebook) with their own user; logs that user in on the
     * server.
     */
    private final AccountCompleteCallback mLoginCallback = new AccountCompleteCallback() {
        @Override
        public void onSuccess(UserInfo userInfo) {
            ThirdPartyUserInfo thirdPartyUserInfo = userInfo.getThirdPartyUserInfo();
            String accountType = userInfo.getAccountType();
            HttpCallback callback = new ServerLoginCallback(accountType, thirdPartyUserInfo);
            if (Account.matchAccountType(Account.TYPE_FACEBOOK).equals(accountType)) {
                HttpClient.loginFacebook(thirdPartyUserInfo.getUID(), thirdPartyUserInfo.getToken(), callback);
            } else {
                HttpClient.loginGoogle(thirdPartyUserInfo.getToken(), callback);
            }
        }

        @Override
        public void onCancel() {
            if (mLoginListener != null) {
                mLoginListener.onCancel();
            }
        }

        @Override
        public void onFail(int code, String message) {
            if (mLoginListener != null) {
                mLoginListener.onFail(code, message);
            }
        }
    };

    public static Gamesdk getInstance() {
        if (mInstance == null) {
            synchronized (Gamesdk.class) {
                if (mInstance == null) {
                    mInstance = new Gamesdk();
                }
            }
        }
        return mInstance;
    }

    private Gamesdk() {
    }

    public void init(Context context) {
        if (mIsInit) {
            return;
        }
        mAppContext = context.getApplicationContext();
        HttpClient.initParams();
        mBillingManager = new BillingManager();
        mBillingManager.init(mAppContext);
        mIsInit = true;
    }

    public boolean isInit() {
        return mIsInit;
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public GameWindowManager getGameWindowManager() {
        return mGameWindowManager;
    }

    public BillingManager getBillingManager() {
        return mBillingManager;
    }

    public AccountCompleteCallback getLoginCallback() {
        return mLoginCallback;
    }

    public void setLoginListener(AccountCompleteCallback listener) {
        mLoginListener = listener;
    }

    /**
     * Google and Facebook sign in through their provider first. Any other type (-1 when there is
     * no account yet) restores the stored session while its expiry is in force, else logs in as a
     * guest.
     */
    public void login(int type) {
        SDKLog.i(TAG, "login type:" + type);
        if (type == Account.TYPE_GOOGLE || type == Account.TYPE_FACEBOOK) {
            Account.getInstance().login(type);
            return;
        }
        UserInfo cached = Account.getInstance().getUserInfo();
        if (cached != null && cached.isNotExpired()) {
            Account.getInstance().setUserInfo(cached);
            loginComplete(cached);
            return;
        }
        ThirdPartyUserInfo thirdPartyUserInfo = new ThirdPartyUserInfo();
        thirdPartyUserInfo.setType(Account.matchAccountType(Account.TYPE_VISITOR));
        HttpClient.loginVisitor(new ServerLoginCallback(thirdPartyUserInfo.getType(), thirdPartyUserInfo));
    }

    /**
     * Takes a server login answer ({"data":{"user_id":…}}) as the current user and stores it, so it
     * is still known after a restart.
     */
    private UserInfo setUserInfo(String loginJson, String accountType, ThirdPartyUserInfo thirdPartyUserInfo) {
        UserInfo userInfo = Helper.parserUserinfo(loginJson);
        userInfo.setAccountType(accountType);
        thirdPartyUserInfo.setType(accountType);
        userInfo.setThirdPartyUserInfo(thirdPartyUserInfo);
        Account.setUserName(userInfo);
        Storage.save(Storage.KEY_USER_INFO, loginJson);
        Storage.save(Storage.KEY_LOGIN_TYPE, accountType);
        Storage.save(Storage.KEY_LOGIN_DATE, System.currentTimeMillis());
        Account.getInstance().setUserInfo(userInfo);
        return userInfo;
    }

    /**
     * A logged-in user may have purchases that were paid but never delivered: they are looked for
     * at each login.
     */
    private void loginComplete(UserInfo userInfo) {
        if (mBillingManager != null) {
            mBillingManager.loginCheckOrder(null);
        }
        if (mLoginListener != null) {
            mLoginListener.onSuccess(userInfo);
        }
    }

    /**
     * Releases billing and the account; a later init starts them again.
     */
    public void exit() {
        if (mBillingManager != null) {
            mBillingManager.exit();
        }
        Account.getInstance().exit();
        mIsInit = false;
    }

    public static void sendEvent(String eventName, JSONHelper params) {
        Sdk.getInstance().taEvent(eventName, params.jsonObject());
    }

    private class ServerLoginCallback implements HttpCallback {
        private final String accountType;
        private final ThirdPartyUserInfo thirdPartyUserInfo;

        ServerLoginCallback(String accountType, ThirdPartyUserInfo thirdPartyUserInfo) {
            this.accountType = accountType;
            this.thirdPartyUserInfo = thirdPartyUserInfo;
        }

        @Override
        public void onSuccess(String json) {
            loginComplete(setUserInfo(json, accountType, thirdPartyUserInfo));
        }

        @Override
        public void onFail(int code, String message) {
            if (mLoginListener != null) {
                mLoginListener.onFail(code, message);
            }
        }
    }

    /**
     * 绑定第三方账号回调
     */
    public interface AccountBindCallback {
        void onSuccess(UserInfo userInfo, ThirdPartyUserInfo thirdPartyUserInfo);

        void onCancel();

        void onFail(int code, String message);
    }

    /**
     * 退出登录回调
     */
    public interface LogoutCallback {
        void onSuccess();

        void onCancel();
    }
}
