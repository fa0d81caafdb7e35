/* Stand-in for the Facebook Android SDK (facebook-core / facebook-login), a sign-in service: sign-in answers no account unless the setting facebook.stub.account names one. */
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.LoginStatusCallback;
import com.facebook.Profile;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Facebook login. There is no Facebook app or web dialog here: a login signs in the account the
 * system property facebook.stub.account names ("userId" or "userId:name"), and with none set the
 * dialog counts as closed by the user (onCancel). Answers come on the main thread, like the
 * dialog's.
 */
public class LoginManager {
    public static final String ACCOUNT_SETTING = "facebook.stub.account";
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static LoginManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new LinkedHashMap<>();

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        callbacks.remove(callbackManager);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    public void retrieveLoginStatus(Context context, LoginStatusCallback callback) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        mainHandler.post(() -> {
            if (accessToken != null && !accessToken.isExpired()) {
                callback.onCompleted(accessToken);
            } else {
                callback.onFailure();
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String account = System.getProperty(ACCOUNT_SETTING, "");
        mainHandler.post(() -> {
            if (account.isEmpty()) {
                for (FacebookCallback<LoginResult> callback : callbacks.values().toArray(new FacebookCallback[0])) {
                    callback.onCancel();
                }
                return;
            }
            String[] parts = account.split(":", 2);
            String userId = parts[0];
            AccessToken accessToken = new AccessToken("fb-" + userId + "-" + System.nanoTime(), userId,
                    System.currentTimeMillis() + TOKEN_LIFETIME_MS);
            // As the SDK hands them over: the token and the login result first, the profile
            // (fetched after the login) last.
            AccessToken.setCurrentAccessToken(accessToken);
            LoginResult result = new LoginResult(accessToken);
            for (FacebookCallback<LoginResult> callback : callbacks.values().toArray(new FacebookCallback[0])) {
                callback.onSuccess(result);
            }
            Profile.setCurrentProfile(new Profile(userId, parts.length > 1 ? parts[1] : userId));
        });
    }
}
