/*
 * Shows a loading spinner in a PopupWindow centred on the screen. showLoading creates the popup
 * once and ignores repeat calls while it is visible. hideLoading dismisses it and drops both
 * references, so the next showLoading builds a new one.
 */
package com.renralix.gamesdk.ui;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.renralix.gamesdk.R;
import com.selteto.common.helper.DeviceHelper;

public class GameLoadingBar {
    private static final String TAG = "GameLoadingBar";

    private PopupWindow mPopupWindow;
    private ProgressBar mProgressBar;

    /**
     * 显示loading
     */
    public void showLoading(Activity activity) {
        // A visible spinner means a popup is already up, so the call returns; after dismiss both
        // fields are null and show builds a fresh popup.
        if (mProgressBar != null) {
            if (mProgressBar.getVisibility() == View.VISIBLE) {
                return;
            }
            mProgressBar.setVisibility(View.VISIBLE);
        }
        try {
            show(activity);
        } catch (Exception e) {
            // Any failure while showing leaves no popup recorded, so a later call can try again.
            mPopupWindow = null;
        }
    }

    /**
     * 隐藏loading
     */
    public void hideLoading() {
        dismiss();
    }

    /**
     * 显示加载动画
     */
    private void show(Activity activity) {
        if (mPopupWindow != null || activity == null) {
            return;
        }
        View rootView = LayoutInflater.from(activity)
                .inflate(R.layout.renralix_game_sdk_loading, null);
        // Measuring with UNSPECIFIED gives the layout's natural size, used both to size the popup
        // and to centre it: on a 1080x1920 display a 200x200 spinner lands at x=440, y=860.
        rootView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int loadingHeight = rootView.getMeasuredHeight();
        int loadingWidth = rootView.getMeasuredWidth();

        Point point = DeviceHelper.getDisplaySize();
        int screenHeight = point.y;
        int screenWidth = point.x;
        int y = screenHeight / 2 - loadingHeight / 2;
        int x = screenWidth / 2 - loadingWidth / 2;

        mPopupWindow = new PopupWindow();
        mPopupWindow.setWidth(loadingWidth);
        mPopupWindow.setHeight(loadingHeight);
        mPopupWindow.setContentView(rootView);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);
        // A transparent background drawable; focusable and outside-touchable are off, so the popup
        // does not take input focus.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity
                .NO_GRAVITY, x, y);

        mProgressBar = rootView.findViewById(R.id.renralix_game_sdk_progress_bar);
    }

    /**
     * 隐藏加载动画
     */
    private void dismiss() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
            mProgressBar = null;
        }

        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }
}
