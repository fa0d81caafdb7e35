/*
 * Base for the SDK's overlay fragments. It seals the lifecycle methods, wraps each subclass's
 * content in a full-screen frame with a progress bar, and forwards only chosen hooks
 * (onChildCreate, onChildResume, onChildDestroy, onChildDetach, onOutsideBlankClick) to
 * subclasses. Whether the SDK is initialised is read once in onCreate; without it the fragment
 * removes every SDK fragment and skips the child hooks. Taps on the outer frame close all SDK
 * fragments through removeAll.
 */
package com.renralix.gamesdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renralix.gamesdk.Gamesdk;
import com.renralix.gamesdk.R;
import com.selteto.common.SDKLog;

import java.util.List;

public abstract class BaseFragment extends Fragment {
    private static final String TAG = "BambooBaseFragment";
    private View mRootView;
    private boolean mIsStart;
    private boolean isSdkInit;

    static final String KEY_NEED_POP = "KEY_NEED_POP";
    static final String KEY_NEED_REMOVE_ALL = "KEY_NEED_REMOVE_ALL";

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the fragment instance across configuration changes, so fields such as isSdkInit
        // survive recreation.
        setRetainInstance(true);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSdkInit = Gamesdk.getInstance().isInit();
        SDKLog.i(TAG, "onCreate: " + isSdkInit);
    }

    @Override
    public final void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The outer frame fills the container; a tap that reaches it counts as a tap outside the
        // panel, which first notifies the subclass and then closes all SDK fragments.
        FrameLayout rootView = (FrameLayout) inflater.inflate(R.layout.renralix_game_sdk_base_fragment, container, false);
        rootView.setOnClickListener(v -> {
            onOutsideBlankClick();
            removeAll();
        });
        mRootView = rootView;
        FrameLayout content = rootView.findViewById(R.id.game_sdk_base_content);

        if (!isSdkInit) {
            removeAll();
        } else {
            // The child must attach its view to content itself, since its return value is ignored
            // here; the container is then made visible to show the panel.
            onChildCreate(inflater, content, savedInstanceState);
            container.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    /**
     * Builds the panel inside parent; called only when the SDK was initialised at onCreate.
     */
    public abstract View onChildCreate(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState);

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public final void onStart() {
        super.onStart();


    }

    @Override
    public final void onResume() {
        mIsStart = true;
        super.onResume();

        if (!isSdkInit) {
            removeAll();
            return;
        }

        onChildResume();
    }

    public void onChildResume() {
    }

    @Override
    public final void onPause() {
        super.onPause();
        mIsStart = false;


    }

    @Override
    public final void onStop() {
        super.onStop();


    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // Child teardown is skipped when the SDK was not initialised, matching onCreateView, which
        // never called onChildCreate in that case.
        if (!isSdkInit) {
            return;
        }

        onChildDestroy();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();


    }

    @Override
    public final void onDetach() {
        super.onDetach();

        if (!isSdkInit) {
            return;
        }

        onChildDetach();
    }

    public void onChildDestroy() {
    }

    public void onChildDetach() {
    }

    protected void onOutsideBlankClick() {
    }

    public void popBackStack() {
        // Transactions after the state is saved throw IllegalStateException, so both popBackStack
        // and removeAll silently do nothing then.
        if (!isStateSaved()) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                fragmentManager.popBackStack();
            }
        }
    }

    public void removeAll() {
        if (!isStateSaved()) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                List<Fragment> fragmentList = fragmentManager.getFragments();
                if (fragmentList != null) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    for (Fragment fragment : fragmentList) {
                        // A substring match, so fragments in subpackages of com.renralix.gamesdk.ui
                        // are removed too.
                        if (fragment.getClass().getName().contains("com.renralix.gamesdk.ui")) {
                            fragmentTransaction.remove(fragment);
                        }
                    }
                    // commit schedules the removals to run later on the main thread rather than at
                    // once.
                    fragmentTransaction.commit();
                }
            }
        }
    }

    void showProgressBar(boolean isShow) {
        // Relies on mRootView set in onCreateView, so it works only once the view exists.
        ProgressBar progressBar = mRootView.findViewById(R.id.bamboo_core_pb);
        if (isShow) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    GameWindowManager getWindowManager() {
        return Gamesdk.getInstance().getGameWindowManager();
    }
}
