/*
 * Plays a bundled, looping splash video in an ExoPlayer and then hands control to the login or
 * next screen. The skip button appears only once the first frame renders, and a 2-second timeout
 * stands in if no frame arrives. Skip, player error and timeout all go through continueAfterVideo,
 * which runs once per showSplashVideoView. It shows a cover view, releases the player and then
 * either shows the next fragment or starts the loading fragment, depending on the view model's
 * login LiveData. One main-looper handler carries the timeout, the cover fallback, player release
 * and a tap counter on the close view.
 */
package com.welnevia.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.welnevia.R;
import com.welnevia.Sdk;
import com.welnevia.gateway.GatewayManager;
import com.welnevia.ui.viewmodel.BambooViewModel;
import com.selteto.common.SDKLog;
import com.selteto.common.helper.SPHelper;

import java.util.Timer;

public class StartupFragment extends Fragment {
    private static final String TAG = "StartupFragment";
    /**
     * If no frame has rendered this long after playback starts in showSplashVideoView, the timeout
     * runnable leaves the splash as if playback had failed.
     */
    private static final long FIRST_FRAME_TIMEOUT_MS = 2000L;
    /**
     * Fade-out length of the cover in hideLoadingTransitionCover; LOADING_TRANSITION_FALLBACK_MS
     * is how long the already-logged-in path waits before hiding the cover itself.
     */
    private static final long LOADING_TRANSITION_FADE_MS = 180L;
    private static final long LOADING_TRANSITION_FALLBACK_MS = 700L;
    private PlayerView playerView;
    private ExoPlayer player;
    private View mRootView;
    private BambooViewModel mBambooViewModel;
    /**
     * Latch that lets continueAfterVideo act only once, whichever of skip, error or timeout comes
     * first; only showSplashVideoView clears it.
     */
    private boolean hasSkipRequested;
    private boolean hasFirstFrameRendered;
    /**
     * Posted on mHandler, so it runs on the main thread; the flag check makes a late run do
     * nothing once a frame has shown.
     */
    private final Runnable firstFrameTimeoutRunnable = () -> {
        if (!hasFirstFrameRendered) {
            Log.e(TAG, "startup video first frame timeout");
            SDKLog.e(TAG, "startup video first frame timeout");
            continueAfterVideo("first_frame_timeout");
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Sdk.getInstance().taEvent("show_startup_video", null);
        Sdk.getInstance().taEvent("native_startupvideo_show", null);
        this.mRootView = inflater.inflate(R.layout.bamboo_core_splash, container, false);
        this.mBambooViewModel = new ViewModelProvider(requireActivity()).get(BambooViewModel.class);
        ((FrameLayout) this.mRootView.findViewById(R.id.bamboo_core_splash_login_progress)).setVisibility(View.GONE);
        showSplashVideoView();
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // player is null once closeSplashVideo has released it, so these checks keep lifecycle
        // callbacks off a released player.
        if (player != null) {
            player.prepare();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.play();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // closeSplashVideo only posts its work to mHandler, so the player is released after this
        // method returns.
        closeSplashVideo();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e(TAG, "onDetach: ");
    }

    public void showSplashVideoView() {
        SDKLog.i(TAG, "showSplashVideoView");
        hasSkipRequested = false;
        hasFirstFrameRendered = false;
        mRootView.findViewById(R.id.bamboo_core_splash_login).setVisibility(View.GONE);
        // Hidden tap counter: the first tap schedules message 1 for 1500 ms later, and
        // handleMessage then checks the count; for example five taps inside that window raise the
        // SDKLog level, while four or six taps do nothing and the count resets.
        mRootView.findViewById(R.id.bamboo_core_splash_close).setOnClickListener(v -> {
            if (clickCount == 0) {
                mHandler.sendEmptyMessageDelayed(1, 1500);
            }
            clickCount++;
        });
        mRootView.findViewById(R.id.bamboo_core_splash_video).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.bamboo_core_splash_video_placeholder).setVisibility(View.VISIBLE);
        Button skipButton = mRootView.findViewById(R.id.bamboo_core_splash_video_skip);
        skipButton.setEnabled(true);
        // Skip stays hidden until showVideoFirstFrame reveals it.
        skipButton.setVisibility(View.GONE);
        skipButton.setOnClickListener(v -> skipVideo());
        playerView = mRootView.findViewById(R.id.bamboo_core_splash_player_view);
        // Buffer settings in ms: at least 1000 and at most 3000 buffered, 250 needed to start
        // playback and 500 to resume after a rebuffer.
        DefaultLoadControl defaultLoadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(1000, 3000, 250, 500).build();
        player = new ExoPlayer.Builder(requireContext()).setLoadControl(defaultLoadControl).build();
        MediaItem mediaItem = MediaItem.fromUri("asset:///BambooLaunchScreenMovie.mp4");
        playerView.setPlayer(player);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                Log.e(TAG, "onPlaybackStateChanged: " + state);
                if (state == Player.STATE_ENDED) {
                    playEnd();
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                Log.e(TAG, "startup video player error", error);
                SDKLog.e(TAG, "startup video player error: code=" + error.errorCode
                        + ", name=" + error.getErrorCodeName()
                        + ", message=" + error.getMessage());
                continueAfterVideo("player_error");
            }

            @Override
            public void onRenderedFirstFrame() {
                showVideoFirstFrame();
            }
        });
        player.setMediaItem(mediaItem);
        player.prepare();
        // REPEAT_MODE_ONE loops the single item, so normal playback keeps restarting and the
        // splash is left through skip, error or timeout.
        player.setRepeatMode(Player.REPEAT_MODE_ONE);
        player.play();
        // Removing before posting keeps at most one pending timeout if this method runs again.
        mHandler.removeCallbacks(firstFrameTimeoutRunnable);
        mHandler.postDelayed(firstFrameTimeoutRunnable, FIRST_FRAME_TIMEOUT_MS);
    }

    private void showVideoFirstFrame() {
        // onRenderedFirstFrame can fire again, for example after a new prepare; only the first
        // call counts, and nothing is done once the root view is gone.
        if (hasFirstFrameRendered || mRootView == null) {
            return;
        }
        hasFirstFrameRendered = true;
        mHandler.removeCallbacks(firstFrameTimeoutRunnable);
        mRootView.findViewById(R.id.bamboo_core_splash_video_placeholder).setVisibility(View.GONE);
        Button skipButton = mRootView.findViewById(R.id.bamboo_core_splash_video_skip);
        skipButton.setEnabled(true);
        skipButton.setVisibility(View.VISIBLE);
    }

    public void skipVideo() {
        continueAfterVideo("skip");
    }

    private void continueAfterVideo(String reason) {
        if (hasSkipRequested) {
            return;
        }
        hasSkipRequested = true;
        SDKLog.e(TAG, "continueAfterVideo: " + reason);
        // Disabling and hiding skip stops a second tap during the hand-off.
        Button skipButton = mRootView.findViewById(R.id.bamboo_core_splash_video_skip);
        skipButton.setEnabled(false);
        skipButton.setVisibility(View.GONE);
        mHandler.removeCallbacks(firstFrameTimeoutRunnable);
        // The cover goes up before the video view is hidden, so the gap before the next screen
        // stays covered.
        showLoadingTransitionCover();
        closeSplashVideo();
        //判断是否已经登录成功
        MutableLiveData<Boolean> booleanMutableLiveData = mBambooViewModel.isLoginComplete();
        // getValue is null until a value is posted; Boolean.TRUE.equals treats null as not logged
        // in.
        Boolean loginSuccess = booleanMutableLiveData.getValue();
        if (Boolean.TRUE.equals(loginSuccess)) {
            //已经登录成功
            BambooFragmentManagerKt.showNextFragment();
            // This path passes no completion callback, so the cover is hidden on a fixed 700 ms
            // delay.
            mHandler.postDelayed(this::hideLoadingTransitionCover, LOADING_TRANSITION_FALLBACK_MS);
        } else {
            //还没有登录
            BambooFragmentManagerKt.showLoadingFragment(Sdk.getInstance().fragmentActivity, this::hideLoadingTransitionCover);
        }
    }

    private void showLoadingTransitionCover() {
        if (mRootView == null) {
            return;
        }
        View loadingTransition = mRootView.findViewById(R.id.bamboo_core_splash_loading_transition);
        // Cancelling a running fade first also drops its end action, so an earlier fade can't set
        // the cover to GONE just after it is shown.
        loadingTransition.animate().cancel();
        loadingTransition.setAlpha(1f);
        loadingTransition.setVisibility(View.VISIBLE);
    }

    private void hideLoadingTransitionCover() {
        if (mRootView == null) {
            return;
        }
        View loadingTransition = mRootView.findViewById(R.id.bamboo_core_splash_loading_transition);
        loadingTransition.animate().cancel();
        // Fades alpha from its current value to 0 over 180 ms, then removes the cover from layout.
        loadingTransition.animate().alpha(0f).setDuration(LOADING_TRANSITION_FADE_MS).withEndAction(() -> {
            loadingTransition.setVisibility(View.GONE);
        }).start();
    }

    public void closeSplashVideo() {
        // Posted to the main handler so it can be called from any thread and runs after the
        // current callback finishes.
        mHandler.post(() -> {
            try {
                SDKLog.e(TAG, "closeSplashVideo: ");
                mHandler.removeCallbacks(firstFrameTimeoutRunnable);
                mRootView.findViewById(R.id.bamboo_core_splash_video).setVisibility(View.GONE);
                if (player != null) {
                    // Stopped in every state: clearing the items of a player that is still buffering
                    // would report STATE_ENDED, and the listener would run playEnd after the splash
                    // has already moved on.
                    player.stop();
                    // Surface and items are detached before release, and the field is nulled so
                    // lifecycle callbacks skip the player afterwards.
                    player.clearVideoSurface();
                    player.clearMediaItems();
                    player.release();
                    player = null;
                }
                if (mloadingTimer != null) {
                    mloadingTimer.cancel();
                    mloadingTimer = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.gc();
        });
    }

    private void playEnd() {
        // FirstLogin reads as true when nothing is stored; on a first login with an empty gateway
        // or login JSON the role choice screen opens, otherwise the loading fragment.
        boolean isFirstLogin = SPHelper.get("FirstLogin", true);
        String gatewayJson = GatewayManager.getGatewayJson();
        String loginJson = GatewayManager.getLoginJson();
        if (isFirstLogin) {
            if (gatewayJson.isEmpty() || loginJson.isEmpty()) {
                BambooFragmentManagerKt.showRoleChoose();
                return;
            }
        }
        BambooFragmentManagerKt.showLoadingFragment(Sdk.getInstance().fragmentActivity);

    }

    private void toRoleChooseFragment() {
        // Moves on at once if login is already complete, otherwise observes the LiveData and moves
        // on when it turns true, for as long as the view lifecycle lasts.
        MutableLiveData<Boolean> booleanMutableLiveData = mBambooViewModel.isLoginComplete();
        Boolean loginSuccess = booleanMutableLiveData.getValue();
        if (loginSuccess) {
            BambooFragmentManagerKt.showNextFragment();
        } else {
            booleanMutableLiveData.observe(getViewLifecycleOwner(), aBoolean -> {
                if (aBoolean) {
                    BambooFragmentManagerKt.showNextFragment();
                }
            });
        }
    }

    private Timer mloadingTimer;
    private int clickCount;
    /**
     * Main-looper handler shared by the first-frame timeout, the cover fallback, closeSplashVideo
     * and the tap-count message.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Only message 1, sent by the close view's first tap, is handled.
            if (msg.what == 1) {
                if (clickCount == 5) {
                    SDKLog.setLevel(5);
                }
                clickCount = 0;
            }
        }
    };
}
