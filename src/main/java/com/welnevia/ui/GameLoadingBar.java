/*
 * Shows a small centered progress popup over an activity without taking focus or outside touches.
 * showLoading builds the PopupWindow at most once per show cycle, keeps the ProgressBar found in
 * it, and registers a lifecycle callback so that any destroyed activity closes the popup.
 * hideLoading and that callback both go through dismiss, which resets the popup, progress bar and
 * callback fields so the next showLoading starts from nothing.
 */
package com.welnevia.ui;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.welnevia.R;
import com.selteto.common.ActivityLifecycleCallback;
import com.selteto.common.ActivityManager;
import com.selteto.common.Common;
import com.selteto.common.helper.DeviceHelper;

public class GameLoadingBar {

    private static final String TAG = "GameLoadingBar";
    private PopupWindow mPopupWindow;
    private ProgressBar mProgressBar;
    private ActivityLifecycleCallback mLifecycleCallback;

    public void showLoading(Activity activity) {
        // A visible progress bar means the popup is already up, so nothing happens; a hidden one
        // is made visible again, and show then returns at once because the popup still exists.
        if (mProgressBar != null) {
            if (mProgressBar.getVisibility() == View.VISIBLE) {
                return;
            } else {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }
        show(activity);
    }

    public void hideLoading() {
        dismiss();
    }

    private void show(Activity activity) {
        if (mPopupWindow != null) {
            return;
        }

        if (activity == null) {
            return;
        }

        View contentView = LayoutInflater.from(activity).inflate(R.layout.bamboo_core_sdk_loading, null);
        // UNSPECIFIED specs let the layout report its natural size, which then becomes the popup's
        // width and height.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupHeight = contentView.getMeasuredHeight();
        int popupWidth = contentView.getMeasuredWidth();

        // Center the popup on the screen
        Point screenSize = DeviceHelper.getDisplaySize();
        // Example: on a 1080 by 1920 display with a 200 by 100 popup, x = 540 - 100 = 440 and y =
        // 960 - 50 = 910.
        int y = screenSize.y / 2 - popupHeight / 2;
        int x = screenSize.x / 2 - popupWidth / 2;

        mPopupWindow = new PopupWindow();
        mPopupWindow.setWidth(popupWidth);
        mPopupWindow.setHeight(popupHeight);
        mPopupWindow.setContentView(contentView);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);

        // A zero ARGB color is fully transparent, so only the inflated content is visible.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));

        try {
            // Falls back to the current activity when the given one is invalid. A failure is logged
            // and clears mPopupWindow, so a later call tries again.
            if (!ActivityManager.isValid(activity)) {
                Activity currentActivity = Common.get().getActivityManager().getActivity();
                // If neither activity is valid the given one is still used, and any exception from
                // showing it lands in the catch below.
                if (ActivityManager.isValid(currentActivity)) {
                    activity = currentActivity;
                }
            }

            mPopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, x, y);
            mProgressBar = contentView.findViewById(R.id.renralix_bamboo_sdk_progress_bar);
        } catch (Exception e) {
            e.printStackTrace();
            mPopupWindow = null;
        }

        // Registered even when showing failed; the callback fires for any destroyed activity, not
        // only the one the popup covers.
        if (mLifecycleCallback == null) {
            mLifecycleCallback = new ActivityLifecycleCallback() {
                @Override
                public void onActivityDestroyed(Activity activity) {
                    dismiss();
                }
            };
            Common.get().registerLifecycleCallback(mLifecycleCallback);
        }
    }

    private void dismiss() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
            mProgressBar = null;
        }
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        // Clearing the field here lets the next show register a fresh callback, keeping one
        // registration per show cycle.
        if (mLifecycleCallback != null) {
            Common.get().unregisterLifecycleCallback(mLifecycleCallback);
            mLifecycleCallback = null;
        }
    }
}
