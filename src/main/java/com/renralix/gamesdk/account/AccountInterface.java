package com.renralix.gamesdk.account;

import com.renralix.gamesdk.Gamesdk;
import com.selteto.common.ActivityLifecycleCallback;

/**
 * One sign-in provider (Google, Facebook). It is an ActivityLifecycleCallback so that activity
 * results can reach it while a login or bind is running.
 */
public abstract class AccountInterface extends ActivityLifecycleCallback {

    public abstract void onBind(Gamesdk.AccountBindCallback callback, Object... objects);

    public abstract void onLogin(AccountCompleteCallback callback, Object... objects);

    public abstract void onLogout(AccountCompleteCallback callback);
}
