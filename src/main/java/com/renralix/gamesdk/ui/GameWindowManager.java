/*
 * Shows the SDK's dialogs, loading bar and toasts on whichever activity is currently valid, doing
 * the UI work on the main thread. Fragment screens are pushed into the unity_mass_content
 * container. The caller's logout or bind callback is parked in a package-visible field, where the
 * shown fragment reads it and later clears it. Loading and toast state each live in a single
 * field, so at most one loading bar and one toast are tracked at a time.
 */
package com.renralix.gamesdk.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.renralix.gamesdk.Gamesdk;
import com.renralix.gamesdk.R;
import com.renralix.gamesdk.ResponseCode;
import com.renralix.gamesdk.account.Account;
import com.renralix.gamesdk.common.Helper;
import com.selteto.common.ActivityManager;
import com.selteto.common.AppConfig;
import com.selteto.common.Common;
import com.selteto.common.SDKLog;

public class GameWindowManager {

    private static final String TAG = "GameWindowManager";
    /**
     * Posts work to the main looper. showLoading and hideLoading always go through it, so a hide
     * queued after a show runs after it.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * LogoutFragment reads and clears this when the user picks exit or cancel; each showLogout
     * call overwrites any earlier value.
     */
    Gamesdk.LogoutCallback mUiLogoutCallback;
    Gamesdk.AccountBindCallback mBindCallback;
    private Toast mToast;

    public GameWindowManager() {

    }

    private GameLoadingBar mGameLoadingBar;

    public void setLogoutCallback(Gamesdk.LogoutCallback callback) {
    }

    public void showLogout(Gamesdk.LogoutCallback logoutCallback) {
        mUiLogoutCallback = logoutCallback;
        showFragment(new LogoutFragment(), false);
    }

    public void showAccountBind(Gamesdk.AccountBindCallback callback) {
        // Without user info the callback fails at once with BIND_USER_EMPTY and is not stored, so
        // no fragment is shown.
        if (Account.getInstance().getUserInfo() == null) {
            callback.onFail(ResponseCode.BIND_USER_EMPTY, Helper.getString(R.string.renralix_game_sdk_user_empty));
            return;
        }
        mBindCallback = callback;
        // The bind screen is added rather than replaced, so it stacks over whatever fragment is
        // already in the container; logout replaces the container's content instead.
        showFragment(new AccountBindFragment(), true);
    }

    private void showFragment(BaseFragment fragment, boolean add) {
        Runnable runnable = () -> {
            // The current activity must be a FragmentActivity that holds the unity_mass_content
            // container; any other activity type throws ClassCastException.
            FragmentActivity activity = (FragmentActivity) getCurrentActivity();
            if (activity != null) {
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                if (add) {
                    transaction.add(com.welnevia.R.id.unity_mass_content, fragment);
                } else {
                    transaction.replace(com.welnevia.R.id.unity_mass_content, fragment);
                }
                SDKLog.i(TAG, "showFragment: " + fragment.getClass().getSimpleName() + "  " + add);
                // Putting the transaction on the back stack lets a back press pop the shown
                // screen.
                transaction.addToBackStack("OverseasBackStack");
                // Allowing state loss avoids the exception a plain commit throws once the activity
                // has saved its state.
                transaction.commitAllowingStateLoss();
            }
        };
        // The work runs inline when already on the main thread and is posted otherwise, so it
        // happens on the main thread either way.
        boolean isMainThread = Thread.currentThread() == Looper.getMainLooper().getThread();
        if (isMainThread) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    public void showLoading() {
        mMainHandler.post(() -> {
            // The bar is created lazily and dropped by hideLoading, so each show after a hide gets
            // a fresh bar.
            if (mGameLoadingBar == null) {
                mGameLoadingBar = new GameLoadingBar();
            }
            Activity activity = getCurrentActivity();
            // With no valid activity the bar is created but not shown.
            if (activity != null) {
                mGameLoadingBar.showLoading(activity);
            }
        });
    }

    public void hideLoading() {
        mMainHandler.post(() -> {
            if (mGameLoadingBar != null) {
                mGameLoadingBar.hideLoading();
                mGameLoadingBar = null;
            }
        });
    }

    public void showBadToast(int msgId) {
        String msg = Gamesdk.getInstance().getAppContext().getString(msgId);
        showBadToast(msg);
    }

    public void showBadToast(String msg) {
        showToast(msg, false);
    }

    public void showNormalToast(int msgId) {
        String msg = Gamesdk.getInstance().getAppContext().getString(msgId);
        showNormalToast(msg);
    }

    public void showNormalToast(String msg) {
        showToast(msg, true);
    }

    private void showToast(String message, boolean success) {
        Runnable runnable = () -> {
            // Cancelling the previous toast first keeps only the newest message on screen. If no
            // activity is available, the old toast is still cancelled and nothing new appears.
            if (mToast != null) {
                mToast.cancel();
            }
            Activity activity = getCurrentActivity();
            if (activity == null) {
                return;
            }
            View rootView = LayoutInflater.from(activity).inflate(R.layout.renralix_game_sdk_toast, null);
            TextView textView = rootView.findViewById(R.id.renralix_game_sdk_toast_tv);
            textView.setText(message);
            ImageView mark = rootView.findViewById(R.id.renralix_game_sdk_toast_iv);
            // success is true from showNormalToast and picks the success mark; false from
            // showBadToast picks the wrong mark.
            if (success) {
                mark.setImageResource(R.drawable.renralix_game_sdk_toast_success);
            } else {
                mark.setImageResource(R.drawable.renralix_game_sdk_wrong);
            }
            mToast = new Toast(activity);
            mToast.setView(rootView);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.setDuration(Toast.LENGTH_LONG);
            mToast.show();
        };
        boolean isMainThread = Thread.currentThread() == Looper.getMainLooper().getThread();
        if (isMainThread) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    public Activity getCurrentActivity() {
        Activity activity = Common.get().getActivityManager().getActivity();
        // Returns null for a missing, destroyed or finishing activity, and each caller in this
        // class checks for null before using it.
        if (ActivityManager.isValid(activity)) {
            return activity;
        }
        return null;
    }

    AppConfig getAppConfig() {
        return AppConfig.getInstance();
    }

}
