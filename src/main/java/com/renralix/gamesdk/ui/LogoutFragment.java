/*
 * Logout confirmation screen shown by GameWindowManager.showLogout, which reports the user's
 * choice through the callback that method stored. Cancel reports onCancel straight away, while
 * exit starts the Account logout and relays its result. The stored callback is cleared after its
 * first report, so it fires at most once.
 */
package com.renralix.gamesdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renralix.gamesdk.Gamesdk;
import com.renralix.gamesdk.R;
import com.renralix.gamesdk.account.Account;

/**
 * 注销弹窗
 */
public class LogoutFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onChildCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.renralix_game_sdk_exit, container);
        View mExit = root.findViewById(R.id.game_sdk_exit_exit);
        View mCancel = root.findViewById(R.id.game_sdk_exit_cancel);
        mExit.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        // The root also gets the listener, but its id matches neither branch, so a tap there does
        // nothing.
        root.setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.game_sdk_exit_cancel) {
            if (getWindowManager().mUiLogoutCallback != null) {
                getWindowManager().mUiLogoutCallback.onCancel();
                getWindowManager().mUiLogoutCallback = null;
            }
            removeAll();
        } else if (view.getId() == R.id.game_sdk_exit_exit) {
            // The result arrives later, and getWindowManager() is read only then, so the caller
            // hears back only if the stored callback is still set.
            Account.getInstance().logout((Activity) view.getContext(), new Gamesdk.LogoutCallback() {
                @Override
                public void onSuccess() {
                    if (getWindowManager().mUiLogoutCallback != null) {
                        getWindowManager().mUiLogoutCallback.onSuccess();
                        getWindowManager().mUiLogoutCallback = null;
                    }
                }

                @Override
                public void onCancel() {
                    if (getWindowManager().mUiLogoutCallback != null) {
                        getWindowManager().mUiLogoutCallback.onCancel();
                        getWindowManager().mUiLogoutCallback = null;
                    }
                }
            });
            // The screen closes right after logout starts, without waiting for its result.
            removeAll();
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                // This fragment is detached and then removed in one transaction. Unlike
                // showFragment, the commit here does not allow state loss.
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.detach(this);
                transaction.remove(this);
                transaction.commit();
            }
        }
    }

}
