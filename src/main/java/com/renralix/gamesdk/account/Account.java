/*
 * Keeps the SDK's single account state (login and logout flags, the current UserInfo and the
 * provider used for binding) and sends login, bind and logout requests to the Google or Meta
 * provider classes. login() builds a new provider on each call and gives it a MyCompleteCallback,
 * which writes the result back into this singleton. bind() also registers this object as a
 * lifecycle callback, so onActivityResult forwards results to the provider until
 * DefaultAccountBindCallback unregisters it. getUserInfo() falls back to the JSON cached in
 * Storage, and logout() clears those Storage keys and signs out of both providers.
 */
package com.renralix.gamesdk.account;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.renralix.gamesdk.Gamesdk;
import com.renralix.gamesdk.R;
import com.renralix.gamesdk.ResponseCode;
import com.renralix.gamesdk.common.Helper;
import com.renralix.gamesdk.common.Storage;
import com.renralix.gamesdk.net.HttpClient;
import com.selteto.common.ActivityLifecycleCallback;
import com.selteto.common.ActivityManager;
import com.selteto.common.Common;
import com.selteto.common.SDKLog;
import com.selteto.common.model.BindUserInfo;
import com.selteto.common.model.DeviceInfo;
import com.selteto.common.model.ThirdPartyUserInfo;
import com.selteto.common.model.UserInfo;
import com.selteto.common.net.HttpCallback;

public class Account extends ActivityLifecycleCallback {
    private static final String TAG = "Account";
    /**
     * Written under the class lock and read without it in getInstance(); volatile makes the
     * double-checked construction publish a fully built object. exit() sets it back to null, so
     * the next getInstance() creates a fresh instance.
     */
    private static volatile Account mInstance;
    /**
     * Null after logout() or exit(); getUserInfo() then rebuilds it from the Storage cache instead
     * of returning null straight away.
     */
    private UserInfo mUserInfo;
    private boolean mIsLogin;
    /**
     * Only bind() assigns a provider here; login() clears it, so after a login onActivityResult
     * forwards nothing.
     */
    private AccountInterface mAccountInterface;
    /**
     * Becomes true only when the Google logout callback succeeds, and is reset by any later login
     * or bind success.
     */
    private boolean mIsLogout;

    /**
     * 账号类型
     */
    public static final int TYPE_GOOGLE = 1;
    public static final int TYPE_FACEBOOK = 2;
    public static final int TYPE_VISITOR = 3;
    public static final int TYPE_EMAIL = 4;

    public static Account getInstance() {
        if (mInstance == null) {
            synchronized (Account.class) {
                if (mInstance == null) {
                    mInstance = new Account();
                }
            }
        }
        return mInstance;
    }

    private Account() {
    }

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
        mIsLogin = true;
    }

    /**
     * Tears the singleton down: the provider and user are dropped and the lifecycle registration
     * is removed, so activity results stop reaching this instance.
     */
    public void exit() {
        mAccountInterface = null;
        mUserInfo = null;
        mInstance = null;
        Common.get().unregisterLifecycleCallback(this);
    }

    /**
     * 登录成功后标记为已登录
     */
    public void LoginSuccessGetUseInfo() {
        mIsLogin = true;
    }

    /**
     * Receives results only while bind() has this object registered, and passes them to the bind
     * provider so its own handler, such as the Facebook CallbackManager, can finish the flow.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mAccountInterface != null) {
            mAccountInterface.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public boolean isLogin() {
        return mIsLogin;
    }

    public boolean isLogout() {
        return mIsLogout;
    }

    /**
     * Returns the in-memory user, otherwise the cached one, and null only when nothing is cached.
     * A user without third-party details gets them rebuilt once: the type comes from
     * "ACCOUNT_TYPE", and for "Facebook" the token and user id are copied only when the current
     * SDK token exists and has not expired, while the name comes from the current profile.
     */
    public UserInfo getUserInfo() {
        if (mUserInfo == null) {
            mUserInfo = createUserToCache();
        }

        if (mUserInfo == null) {
            return null;
        }
        if (mUserInfo.getThirdPartyUserInfo() == null) {
            ThirdPartyUserInfo thirdPartyUserInfo = new ThirdPartyUserInfo();
            // When the key is absent the type is the empty string, which no case in setUserName
            // matches, so the display name stays as it was parsed from the cache.
            String type = Storage.getString("ACCOUNT_TYPE", "");

            if ("Facebook".equals(type)) {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                Profile profile = Profile.getCurrentProfile();
                if (accessToken != null)
                    SDKLog.i(TAG, "accessToken.isExpired:" + accessToken.isExpired());


                if (accessToken != null && !accessToken.isExpired()) {
                    thirdPartyUserInfo.setToken(accessToken.getToken());
                    thirdPartyUserInfo.setUID(accessToken.getUserId());
                }

                if (profile != null) {
                    thirdPartyUserInfo.setName(profile.getName());
                }
            }
            //AccountType
            mUserInfo.setAccountType(type);
            thirdPartyUserInfo.setType(type);
            mUserInfo.setThirdPartyUserInfo(thirdPartyUserInfo);
            //用户标识
            setUserName(mUserInfo);
        }

        return mUserInfo;
    }

    /**
     * Reads the JSON stored under "user_info" and parses it with Helper.parserUserinfo. Returns
     * null for a missing or empty entry; otherwise returns the parsed user whether or not it has
     * expired.
     */
    public UserInfo createUserToCache() {
        //先从缓存里拿
        String cacheUserInfo = Storage.getString("user_info", "");
        SDKLog.i(TAG, "pay cacheUserInfo:" + cacheUserInfo);
        if (cacheUserInfo == null || cacheUserInfo.isEmpty()) {
            return null;
        }
        UserInfo currentUserInfo = Helper.parserUserinfo(cacheUserInfo);
        SDKLog.i(TAG, "pay userInfo:" + currentUserInfo);
        // The user id is pushed to DeviceInfo only when isNotExpired() is true. A non-numeric id
        // throws NumberFormatException, which is caught, so the user is still returned.
        if (currentUserInfo.isNotExpired()) {
            try {
                DeviceInfo.setUserId(Integer.parseInt(currentUserInfo.getUserID()));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return currentUserInfo;
    }

    /**
     * Starts a fresh login for TYPE_GOOGLE or TYPE_FACEBOOK with the current valid activity, which
     * may be null. Any other type is only logged, and no callback fires.
     */
    public void login(int type) {
        SDKLog.i(TAG, "login specifyType:" + type);
        mAccountInterface = null;
        if (type == TYPE_GOOGLE) {
            GoogleAccount googleAccount = new GoogleAccount(getCurrentActivity());
            googleAccount.onLogin(new MyCompleteCallback(googleAccount));
        } else if (type == TYPE_FACEBOOK) {
            MetaAccount metaAccount = new MetaAccount(getCurrentActivity());
            // The Meta provider is registered itself so the host's activity results reach its
            // CallbackManager during login.
            Common.get().registerLifecycleCallback(metaAccount);
            metaAccount.onLogin(new MyCompleteCallback(metaAccount));
        } else {
            Log.e(TAG, "登录类型错误");
        }
    }

    /**
     * Carries a provider's login result into this singleton. Every outcome unregisters the
     * provider so it stops receiving activity results; only success changes state, setting the
     * flags and storing the returned user.
     */
    private class MyCompleteCallback implements AccountCompleteCallback {
        private final AccountInterface accountInterface;

        MyCompleteCallback(AccountInterface accountInterface) {
            this.accountInterface = accountInterface;
        }

        @Override
        public void onSuccess(UserInfo userInfo) {
            mIsLogin = true;
            mIsLogout = false;
            mUserInfo = userInfo;
            if (accountInterface != null)
                Common.get().unregisterLifecycleCallback(accountInterface);
            Account.getInstance().LoginSuccessGetUseInfo();
        }

        @Override
        public void onCancel() {
            if (accountInterface != null)
                Common.get().unregisterLifecycleCallback(accountInterface);
        }

        @Override
        public void onFail(int code, String message) {
            if (accountInterface != null)
                Common.get().unregisterLifecycleCallback(accountInterface);
        }
    }

    public Activity getCurrentActivity() {
        Activity activity = Common.get().getActivityManager().getActivity();
        if (ActivityManager.isValid(activity))
            return activity;
        return null;
    }

    /**
     * Maps the TYPE_ constants to the account type strings that UserInfo stores and setUserName
     * switches on; for example TYPE_FACEBOOK (2) gives "Facebook", and any unknown number gives
     * the empty string.
     */
    public static String matchAccountType(int type) {
        if (type == TYPE_EMAIL) {
            return "Email";
        } else if (type == TYPE_GOOGLE) {
            return "Google";
        } else if (type == TYPE_FACEBOOK) {
            return "Facebook";
        } else if (type == TYPE_VISITOR) {
            return "Guest";
        }
        return "";
    }

    /**
     * 绑定
     */
    public void bind(Activity context, int type, Gamesdk.AccountBindCallback callback, Object... objects) {
        // Only TYPE_GOOGLE and TYPE_FACEBOOK create a provider; for any other type nothing is
        // registered and the callback is never called. This object is registered before onBind so
        // results from the provider's sign-in screen are forwarded to it.
        SDKLog.i(TAG, "bind  type:" + type);
        mAccountInterface = null;
        if (type == TYPE_GOOGLE) {
            mAccountInterface = new GoogleAccount(context);
        } else if (type == TYPE_FACEBOOK) {
            mAccountInterface = new MetaAccount(context);
        }
        if (mAccountInterface != null) {
            Common.get().registerLifecycleCallback(this);
            mAccountInterface.onBind(new DefaultAccountBindCallback(callback), objects);
        }
    }

    /**
     * 退出登录
     */
    public void logout(Activity context, Gamesdk.LogoutCallback logoutCallback) {
        // Signs out locally first, then in the providers. The flag, cached user and Storage keys
        // are cleared before any provider call, so they are gone even if a provider throws. Meta
        // logout gets no callback; the game's callback follows the Google logout result, and an
        // exception goes through the same onFail branch.
        SDKLog.i(TAG, "logout ");
        mIsLogin = false;
        AccountCompleteCallback completeCallback = new AccountCompleteCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                mIsLogout = true;
                mIsLogin = false;
                logoutCallback.onSuccess();
            }

            @Override
            public void onCancel() {
                logoutCallback.onCancel();
            }

            @Override
            public void onFail(int code, String message) {
                logoutCallback.onCancel();
            }
        };
        mUserInfo = null;
        Storage.del("user_info");
        Storage.del("ACCOUNT_TYPE");
        Storage.del("login_date");
        Common.get().unregisterLifecycleCallback(this);

        try {
            MetaAccount metaAccount = new MetaAccount(context);
            metaAccount.onLogout(null);

            GoogleAccount googleAccount = new GoogleAccount(context);
            googleAccount.onLogout(completeCallback);
        } catch (Exception e) {
            e.printStackTrace();
            completeCallback.onFail(-1, "");
        }
    }


    /**
     * 绑定用户回调
     */
    class DefaultAccountBindCallback implements Gamesdk.AccountBindCallback {
        /**
         * Makes the game's bind callback fire at most once: each path nulls bindCallback after
         * calling it, and every path unregisters the lifecycle callback that bind() added.
         */
        private Gamesdk.AccountBindCallback bindCallback;

        DefaultAccountBindCallback(Gamesdk.AccountBindCallback bindCallback) {
            this.bindCallback = bindCallback;
        }

        @Override
        public void onSuccess(UserInfo userInfo, ThirdPartyUserInfo thirdPartyUserInfo) {
            // A null user becomes a BIND_USER_EMPTY failure through this class's own onFail, which
            // also unregisters and notifies the game.
            if (userInfo == null) {
                onFail(ResponseCode.BIND_USER_EMPTY, Helper.getString(R.string.renralix_game_sdk_user_empty));
                SDKLog.i("DefaultAccountBindCallback", "userinfo == null");
                return;
            }
            mIsLogin = true;
            mIsLogout = false;
            Gamesdk.getInstance().getGameWindowManager().hideLoading();
            Common.get().unregisterLifecycleCallback(Account.this);
            // Refreshes the bound-account list before reporting. Both outcomes report success;
            // when the request fails, the user keeps its previous bind list.
            HttpClient.bindList(userInfo, new HttpCallback() {
                @Override
                public void onSuccess(String response) {
                    BindUserInfo[] bindAccountList = Helper.parserBindList(response);
                    userInfo.setBindAccount(bindAccountList);
                    if (bindCallback != null) {
                        bindCallback.onSuccess(userInfo, thirdPartyUserInfo);
                        bindCallback = null;
                    }
                }

                @Override
                public void onFail(int code, String message) {
                    if (bindCallback != null) {
                        bindCallback.onSuccess(userInfo, thirdPartyUserInfo);
                        bindCallback = null;
                    }
                }
            });
        }

        @Override
        public void onCancel() {
            SDKLog.i("DefaultAccountBindCallback", "onCancel");
            Common.get().unregisterLifecycleCallback(Account.this);
            if (bindCallback != null) {
                bindCallback.onCancel();
                bindCallback = null;
            }
        }

        @Override
        public void onFail(int code, String message) {
            SDKLog.i("DefaultAccountBindCallback", "onFail:" + message);
            Common.get().unregisterLifecycleCallback(Account.this);
            if (bindCallback != null) {
                bindCallback.onFail(code, message);
                bindCallback = null;
            }
        }
    }

    /**
     * Fills the display name only when it is empty, choosing by account type. Email uses the
     * third-party email, else the user id. Facebook and Google prefer the third-party name, then
     * the email, then the user id, so a Google user with no name but an email gets the email.
     * Guest uses the user id, and other type strings leave the name empty. The Email, Facebook and
     * Google branches need getThirdPartyUserInfo() to be non-null.
     */
    public static void setUserName(UserInfo userInfo) {
        if (!TextUtils.isEmpty(userInfo.getUserName())) {
            return;
        }

        String accountType = userInfo.getAccountType();
        switch (accountType) {
            case "Email":
                if (!TextUtils.isEmpty(userInfo.getThirdPartyUserInfo().getEmail())) {
                    userInfo.setUserName(userInfo.getThirdPartyUserInfo().getEmail());
                } else {
                    userInfo.setUserName(userInfo.getUserID());
                }
                break;

            case "Facebook":
            case "Google":
                if (!TextUtils.isEmpty(userInfo.getThirdPartyUserInfo().getName())) {
                    userInfo.setUserName(userInfo.getThirdPartyUserInfo().getName());
                } else if (!TextUtils.isEmpty(userInfo.getThirdPartyUserInfo().getEmail())) {
                    userInfo.setUserName(userInfo.getThirdPartyUserInfo().getEmail());
                } else {
                    userInfo.setUserName(userInfo.getUserID());
                }

                break;
            case "Guest":
                userInfo.setUserName(userInfo.getUserID());

                break;
        }
    }
}
