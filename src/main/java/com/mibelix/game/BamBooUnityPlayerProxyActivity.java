package com.mibelix.game;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import com.mibelix.sdk.FeatureDeliveryHelperKt;
import com.unity3d.player.UnityPlayer;
import com.welnevia.R;
import com.welnevia.Sdk;
import com.welnevia.ui.BambooFragmentManagerKt;
import com.welnevia.ui.NativeInterface;
import com.selteto.common.Common;
import com.selteto.common.helper.DisplayNotchHelper;

/**
 * The game activity: the Unity player view at the bottom, over it the containers of the SDK's
 * screens (unity_mass_content, the navigation host bamboo_core_nav_view and fragment_content).
 * Activity results, permission results, new intents and keys go on to the SDK's lifecycle
 * callbacks. The navigation host starts at the bridge page (which starts the gateway and login),
 * with the splash over it.
 */
public abstract class BamBooUnityPlayerProxyActivity extends AppCompatActivity {
    /**
     * The Unity game object that receives the SDK's messages in "nativeCallback".
     */
    public static final String UNITY_GAME_OBJECT = "NativeInterface";

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unity_player);
        mUnityPlayer = new UnityPlayer(this);
        ((ViewGroup) findViewById(R.id.unity_content)).addView(mUnityPlayer,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        NavHostFragment navHost = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.bamboo_core_nav_view);
        navHost.getNavController().setGraph(R.navigation.bamboo_core_navi);
        // Registered before the activity is started, as the result launcher requires.
        FeatureDeliveryHelperKt.initFeatureDelivery(this);
        Sdk.getInstance().init(this);
        NativeInterface.nativeInterface.setGameObject(UNITY_GAME_OBJECT);
    }

    /**
     * By now the navigation host shows its start page (the bridge, which starts the gateway); the
     * splash goes over it.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        BambooFragmentManagerKt.showStartupFragment(this);
    }

    public abstract String getAppId();

    /**
     * Safe area insets of the display cutout; all zero when there is none.
     */
    public Rect getNotch() {
        Rect notch = DisplayNotchHelper.getNotch(this);
        if (notch == null) {
            notch = new Rect();
        }
        DisplayNotchHelper.setNotch(notch);
        return notch;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
    }

    @Override
    protected void onDestroy() {
        mUnityPlayer.destroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Common.get().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Common.get().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Common.get().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (Common.get().getActivityManager().onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
