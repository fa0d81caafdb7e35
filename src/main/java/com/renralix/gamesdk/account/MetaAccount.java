/*
 * Runs Facebook sign-in through the Facebook SDK, either to log in or to bind Facebook to the
 * current user, with mIsLogin choosing which. onLogin and onBind store the callback, call
 * startTrackingMeta to register a CallbackManager plus token and profile trackers, and then call
 * login(). Every success signal goes to sendEvent, which waits until both a token and a profile
 * exist and then either reports a login or hands off to bindFacebook for the server request.
 * onActivityResult must receive the host's activity results for the CallbackManager to work.
 */
package com.renralix.gamesdk.account;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.LoginStatusCallback;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.renralix.gamesdk.Gamesdk;
import com.renralix.gamesdk.R;
import com.renralix.gamesdk.ResponseCode;
import com.renralix.gamesdk.common.Helper;
import com.renralix.gamesdk.net.HttpClient;
import com.selteto.common.Common;
import com.selteto.common.SDKLog;
import com.selteto.common.exception.ErrorReporter;
import com.selteto.common.helper.PackageHelper;
import com.selteto.common.model.ThirdPartyUserInfo;
import com.selteto.common.model.UserInfo;
import com.selteto.common.net.HttpCallback;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

public class MetaAccount extends AccountInterface {
    private static final String TAG = "MetaAccount";

    /**
     * Used to launch the SDK login; stopTracking sets it to null once a result has been taken.
     */
    private Activity mActivity;
    /**
     * Created by the first startTrackingMeta call on this instance; before that, onActivityResult
     * throws on it and the catch block reports a failure.
     */
    private CallbackManager mCallbackManager;
    private AccessTokenTracker mFBAccessTokenTracker;
    private ProfileTracker mFBProfileTracker;
    /**
     * True once the SDK callback and both trackers exist for this instance.
     */
    private boolean isTrackMeta = false;

    /**
     * Set to true by onLogin and to false by onBind; every result path checks it to pick between
     * the login callbacks and mBindCallback. It is separate from Account's login flag.
     */
    private boolean mIsLogin;
    private AccountCompleteCallback mCompleteCallback;
    private Gamesdk.AccountBindCallback mBindCallback;
    /**
     * Set when the bind request fails with code 103; login() then skips reusing the current token
     * and always opens the login screen.
     */
    private boolean mInvalidToken; //是否是FB 失效的token

    public MetaAccount(Activity context) {
        mActivity = context;
    }

    /**
     * Bind mode. Loading is hidden before the SDK screen opens, and the outcome reaches callback
     * through bindFacebook or the SDK cancel and error handlers. The extra objects are not used.
     */
    @Override
    public void onBind(Gamesdk.AccountBindCallback callback, Object... objects) {
        mIsLogin = false;
        mBindCallback = callback;

        startTrackingMeta();
        Gamesdk.getInstance().getGameWindowManager().hideLoading();
        login();
    }

    /**
     * Login mode. The result reaches callback and also the game's global login callback through
     * loginSuccess, loginCancel or loginFail.
     */
    @Override
    public void onLogin(AccountCompleteCallback callback, Object... objects) {
        mIsLogin = true;
        mCompleteCallback = callback;

        startTrackingMeta();
        Gamesdk.getInstance().getGameWindowManager().hideLoading();
        login();
    }

    /**
     * Signs out of the SDK and detaches this instance's CallbackManager if one exists. The
     * callback argument is never called, and Account passes null here.
     */
    @Override
    public void onLogout(AccountCompleteCallback callback) {
        LoginManager.getInstance().logOut();
        if (mCallbackManager != null)
            LoginManager.getInstance().unregisterCallback(mCallbackManager);
    }

    /**
     * Hands the result to the CallbackManager. A false return, meaning it did not handle this
     * request code, is reported as a Facebook failure in the current mode; so is any exception,
     * which also goes to ErrorReporter.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            boolean b = mCallbackManager.onActivityResult(requestCode, resultCode, data);
            if (b == false) {
                if (mIsLogin) {
                    Gamesdk.getInstance().getGameWindowManager().hideLoading();
                    loginFail(ResponseCode.LOGIN_FACEBOOK_ERROR, Helper.getString(R.string.renralix_game_sdk_login_fail));
                } else {
                    if (mBindCallback != null) {
                        mBindCallback.onFail(ResponseCode.LOGIN_FACEBOOK_ERROR, Helper.getString(R.string.renralix_game_sdk_bind_fail));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportException("renralixSdkOversea", "MetaAccount_ActivityResult", e);
            if (mIsLogin) {
                Gamesdk.getInstance().getGameWindowManager().hideLoading();
                loginFail(ResponseCode.LOGIN_FACEBOOK_ERROR, Helper.getString(R.string.renralix_game_sdk_login_fail));
            } else {
                if (mBindCallback != null) {
                    mBindCallback.onFail(ResponseCode.LOGIN_FACEBOOK_ERROR, Helper.getString(R.string.renralix_game_sdk_bind_fail));
                }
            }
        }
    }

    /**
     * Jumps straight to sendEvent when the SDK already holds a non-expired token and a profile,
     * and no invalid-token flag is set. Otherwise it queries the login status, whose callbacks
     * only log or report errors and never decide the outcome, and opens the login screen. The
     * result then returns through the callback registered in startTrackingMeta.
     */
    private void login() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Profile profile = Profile.getCurrentProfile();

        //Facebook是否登录
        if (accessToken != null && !accessToken.isExpired() && profile != null && !mInvalidToken) {
            sendEvent();
            return;
        }

        LoginManager.getInstance().retrieveLoginStatus(mActivity, new LoginStatusCallback() {
            @Override
            public void onCompleted(AccessToken accessToken) {
                Log.i(TAG, "onCompleted: " + accessToken);
                Set<String> declinedPermissions = accessToken.getDeclinedPermissions();
                Iterator iterator = declinedPermissions.iterator();
                String permission;
                while (iterator.hasNext()) {
                    permission = (String) iterator.next();
                    if (permission == null) continue;
                    Log.e(TAG, "declinedPermission: " + permission);
                }

                Set<String> expiredPermissions = accessToken.getExpiredPermissions();
                iterator = expiredPermissions.iterator();
                while (iterator.hasNext()) {
                    permission = (String) iterator.next();
                    if (permission == null) continue;
                    Log.e(TAG, "expiredPermissions: " + permission);
                }

                Set<String> permissions = accessToken.getPermissions();
                iterator = permissions.iterator();
                while (iterator.hasNext()) {
                    permission = (String) iterator.next();
                    if (permission == null) continue;
                    Log.e(TAG, "permissions: " + permission);
                }

            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onError(Exception exception) {
                ErrorReporter.reportException("renralixSdkOversea", "MetaAccount_retrieveLoginStatus", exception);
                exception.printStackTrace();
            }
        });

        //OPPO 渠道只申请 public_profile 权限
        if (PackageHelper.isOppoChannel()) {
            LoginManager.getInstance()
                    .logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));
        } else {
            LoginManager.getInstance()
                    .logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email"));
        }
    }

    /**
     * 开始跟踪 Meta 登录状态
     */
    private void startTrackingMeta() {
        // Must run before login() so the CallbackManager and trackers exist when results arrive.
        // Only the first call creates them.
        SDKLog.i(TAG, "startTrackingMeta");
        // 判断是否有开始追踪
        if (isTrackMeta) {
            mFBAccessTokenTracker.startTracking();
            mFBProfileTracker.startTracking();
            return;
        }
        // The guard means one registration per instance. stopTracking does not reset it, so a
        // second login on the same instance restarts the existing trackers instead of registering new ones.
        isTrackMeta = true;

        // Facebook 登录回调
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                SDKLog.i(TAG, "startTrackingMeta onSuccess " + loginResult.getAccessToken());
                sendEvent();
            }

            // Stopping both trackers first keeps later token or profile changes from reaching
            // sendEvent after a cancel.
            @Override
            public void onCancel() {
                SDKLog.i(TAG, "startTrackingMeta onCancel");
                mFBAccessTokenTracker.stopTracking();
                mFBProfileTracker.stopTracking();
                if (mIsLogin) {
                    Gamesdk.getInstance().getGameWindowManager().hideLoading();
                    loginCancel();
                } else {
                    if (mBindCallback != null) {
                        mBindCallback.onCancel();
                    }
                }

            }

            // The error is reported to ErrorReporter, the trackers are stopped, and then the
            // failure is sent to whichever callback the current mode uses.
            @Override
            public void onError(FacebookException exception) {
                SDKLog.i(TAG, "startTrackingMeta onError");
                exception.printStackTrace();
                ErrorReporter.reportException("renralixSdkOversea", "MetaAccount_startTrackingMeta", exception);
                mFBAccessTokenTracker.stopTracking();
                mFBProfileTracker.stopTracking();
                if (mIsLogin) {
                    Gamesdk.getInstance().getGameWindowManager().hideLoading();
                    loginFail(ResponseCode.LOGIN_FACEBOOK_ERROR, Helper.getString(R.string.renralix_game_sdk_login_fail));
                } else {
                    if (mBindCallback != null) {
                        mBindCallback.onFail(ResponseCode.LOGIN_FACEBOOK_ERROR, Helper.getString(R.string.renralix_game_sdk_bind_fail));
                    }
                }
            }
        });

        // Both trackers call sendEvent on any change. Because sendEvent returns early until a
        // token and a profile are both present, whichever of the two arrives last completes the
        // flow.
        mFBAccessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                SDKLog.i(TAG, "onCurrentAccessTokenChanged:" + Profile.getCurrentProfile());
                sendEvent();
            }
        };

        mFBAccessTokenTracker.startTracking();
        mFBProfileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                SDKLog.i(TAG, "onCurrentProfileChanged: " + currentProfile);
                sendEvent();
            }
        };
        mFBProfileTracker.startTracking();
    }

    /**
     * Stops both trackers if they were created and drops the activity reference; the
     * CallbackManager registration is left in place.
     */
    public void stopTracking() {
        if (mFBProfileTracker != null)
            mFBProfileTracker.stopTracking();
        if (mFBAccessTokenTracker != null)
            mFBAccessTokenTracker.stopTracking();
        mActivity = null;
    }

    /**
     * Login mode builds a fresh UserInfo whose third-party part holds the type "Facebook", the
     * token, the SDK user id and the profile name. It then sets the account type and the display
     * name through Account and reports the user. Bind mode hands over to bindFacebook.
     */
    private void sendEvent() {
        if (mIsLogin) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            Profile profile = Profile.getCurrentProfile();
            // A missing token or profile is not an error; the call simply waits for the next
            // tracker event. Tracking stops before success so later changes do not report a second
            // time.
            if (accessToken == null || profile == null) {
                return;
            }
            stopTracking();

            Gamesdk.getInstance().getGameWindowManager().hideLoading();
            UserInfo userInfo = new UserInfo();
            ThirdPartyUserInfo thirdPartyUserInfo = new ThirdPartyUserInfo();

            thirdPartyUserInfo.setType(Account.matchAccountType(Account.TYPE_FACEBOOK));
            thirdPartyUserInfo.setToken(accessToken.getToken());
            thirdPartyUserInfo.setUID(accessToken.getUserId());
            thirdPartyUserInfo.setName(profile.getName());
            userInfo.setThirdPartyUserInfo(thirdPartyUserInfo);
            userInfo.setAccountType(Account.matchAccountType(Account.TYPE_FACEBOOK));
            Account.setUserName(userInfo);

            Gamesdk.getInstance().getGameWindowManager().hideLoading();
            loginSuccess(userInfo);
        } else {
            bindFacebook();
        }
    }

    /**
     * Unregisters this instance from lifecycle callbacks, notifies the callback given to onLogin,
     * then notifies the game's global login callback if one is set.
     */
    private void loginSuccess(UserInfo userInfo) {
        Common.get().unregisterLifecycleCallback(this);
        mCompleteCallback.onSuccess(userInfo);
        if (Gamesdk.getInstance().getLoginCallback() != null) {
            Gamesdk.getInstance().getLoginCallback().onSuccess(userInfo);
        }
    }

    private void loginCancel() {
        Common.get().unregisterLifecycleCallback(this);
        mCompleteCallback.onCancel();
        if (Gamesdk.getInstance().getLoginCallback() != null) {
            Gamesdk.getInstance().getLoginCallback().onCancel();
        }
    }

    private void loginFail(int code, String msg) {
        Common.get().unregisterLifecycleCallback(this);
        mCompleteCallback.onFail(code, msg);
        if (Gamesdk.getInstance().getLoginCallback() != null) {
            Gamesdk.getInstance().getLoginCallback().onFail(ResponseCode.LOGIN_NET_ERROR, msg);
        }
    }

    /**
     * Binds the current SDK identity to the user that Account returns, which may be rebuilt from
     * the Storage cache. The new third-party info replaces the user's existing info before the
     * request, and the loading indicator covers the server call.
     */
    private void bindFacebook() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Profile profile = Profile.getCurrentProfile();
        if (accessToken == null || profile == null) {
            SDKLog.i(TAG, "bindFacebook:" + accessToken + "  " + profile);
            return;
        }

        stopTracking();
        UserInfo userInfo = Account.getInstance().getUserInfo();
        // With no user there is nothing to bind to, so the failure goes to the error service and
        // to the bind callback.
        if (userInfo == null) {
            ErrorReporter.reportError("renralixSdkOversea", "MetaAccount_bindFacebook", "没有获取到用户数据");
            if (mBindCallback != null) {
                mBindCallback.onFail(ResponseCode.LOGIN_USER_EMPTY, Helper.getString(R.string.renralix_game_sdk_bind_fail));
            }
            return;
        }

        ThirdPartyUserInfo thirdPartyUserInfo = new ThirdPartyUserInfo();
        thirdPartyUserInfo.setType(Account.matchAccountType(Account.TYPE_FACEBOOK));
        thirdPartyUserInfo.setToken(accessToken.getToken());
        thirdPartyUserInfo.setUID(accessToken.getUserId());
        thirdPartyUserInfo.setName(profile.getName());
        userInfo.setThirdPartyUserInfo(thirdPartyUserInfo);

        Gamesdk.getInstance().getGameWindowManager().showLoading();
        HttpClient.bindFacebook(userInfo, new HttpCallback() {
            @Override
            public void onSuccess(String s) {
                Gamesdk.getInstance().getGameWindowManager().hideLoading();
                if (mBindCallback != null) {
                    mBindCallback.onSuccess(userInfo, thirdPartyUserInfo);
                }
            }

            // On failure the SDK session is closed and the CallbackManager detached, so a later
            // attempt starts from a clean login rather than reusing the rejected token.
            @Override
            public void onFail(int code, String msg) {
                //FB无效的access token
                if (mCallbackManager != null) {
                    LoginManager.getInstance().unregisterCallback(mCallbackManager);
                }
                LoginManager.getInstance().logOut();
                Gamesdk.getInstance().getGameWindowManager().hideLoading();
                if (code == 103)
                    mInvalidToken = true;
                if (mBindCallback != null) {
                    mBindCallback.onFail(ResponseCode.LOGIN_NET_ERROR, msg);
                }
            }
        });

    }

}
