/*
 * Gives one host activity three overlays: a full-screen shade added to its content view, a loading
 * popup and a BambooDialog. Shade work always runs as a task posted to the main thread, while
 * loading work runs directly when already on the main thread and is posted otherwise. Each overlay
 * is kept in a field, so a repeat call reuses or replaces it instead of stacking another.
 */
package com.welnevia.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.welnevia.R;
import com.selteto.common.ActivityManager;
import com.selteto.common.Common;

public class GameWindowManager {
    private static final String TAG = "GameWindowManager";
    private FrameLayout mNetShade;
    private BambooDialog mBambooDialog;
    private Toast mToast;
    private GameLoadingBar mGameLoadingBar;

    /**
     * Host for the shade only; the loading popup uses the activity passed in, and the dialog uses
     * the one reported by ActivityManager.
     */
    private final Activity mActivity;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public GameWindowManager(Activity host) {
        mActivity = host;
    }

    public void showNetShade(boolean show, boolean loading, boolean cancel) {
        mMainHandler.post(() -> {
            // A show request for a destroyed activity falls to the else branch and removes any
            // shade instead.
            if (show && !mActivity.isDestroyed()) {
                // An existing shade is only made visible again, with its progress bar shown or
                // hidden according to loading.
                if (mNetShade != null) {
                    mNetShade.setVisibility(View.VISIBLE);
                    mActivity.findViewById(R.id.bamboo_core_net_shade_pb).setVisibility(loading ? View.VISIBLE : View.GONE);
                } else {
                    ViewGroup root = mActivity.findViewById(android.R.id.content);
                    // The layout is attached to the content root and rootView is that root.
                    View rootView = LayoutInflater.from(mActivity).inflate(R.layout.bamboo_core_net_shade_layout, root, true);

                    mNetShade = rootView.findViewById(R.id.bamboo_core_net_shade);
                    // Swallow clicks so they don't reach the views underneath the shade
                    mNetShade.setOnClickListener((v) -> {

                    });

                    rootView.findViewById(R.id.bamboo_core_net_shade_pb).setVisibility(loading ? View.VISIBLE : View.GONE);
                }
            } else {
                // Removing the view and clearing the field means the next show inflates a fresh
                // shade.
                if (mNetShade != null) {
                    ViewGroup root = mActivity.findViewById(android.R.id.content);
                    root.removeView(mNetShade);
                    mNetShade = null;
                }
            }
        });
    }

    public void showLoading(final Activity activity) {
        Runnable runnable = () -> {
            if (mGameLoadingBar == null) {
                mGameLoadingBar = new GameLoadingBar();
            }
            mGameLoadingBar.showLoading(activity);
        };

        // On the main thread the work runs at once; from any other thread it is posted to the main
        // looper.
        Thread mainThread = Looper.getMainLooper().getThread();
        if (Thread.currentThread() == mainThread) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    public void hideLoading() {
        Runnable runnable = () -> {
            if (mGameLoadingBar != null) {
                mGameLoadingBar.hideLoading();
                // Dropping the bar means the next showLoading creates a new GameLoadingBar.
                mGameLoadingBar = null;
            }
        };

        Thread mainThread = Looper.getMainLooper().getThread();
        if (Thread.currentThread() == mainThread) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    public BambooDialog showDialog() {
        // Only one dialog is kept, so the previous one is dismissed even if no new one can be
        // created.
        if (mBambooDialog != null) {
            mBambooDialog.dismiss();
        }

        ActivityManager activityManager = Common.get().getActivityManager();
        Activity activity = activityManager.getActivity();
        activity = activityManager.getValidActivity(activity);
        if (activity != null) {
            mBambooDialog = new BambooDialog(activity);
            // The dialog is returned unshown; the caller sets its texts and listeners and then
            // calls show.
            return mBambooDialog;
        }

        // Reached when no valid activity exists; mBambooDialog then still refers to the dismissed
        // dialog.
        return null;
    }

}
