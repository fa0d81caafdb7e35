package com.renralix.gamesdk;

import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.PlayBillingStandIn;
import com.renralix.gamesdk.account.Account;
import com.renralix.gamesdk.account.AccountCompleteCallback;
import com.selteto.common.ActivityManager;
import com.selteto.common.Common;
import com.selteto.common.model.UserInfo;
import com.unity3d.player.UnityPlayer;
import com.welnevia.ChannelInterface;
import com.welnevia.Sdk;
import com.welnevia.server.GameServer;
import com.welnevia.ui.NativeInterface;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Starts the SDK as the game activity does (Sdk.init loads and starts the channel SDK, Unity's game
 * object is set) in a plain host activity holding the unity_mass_content container, with the server
 * stand-in on loopback, and waits for answers that come back on the main thread.
 */
final class SdkHost {
    private SdkHost() {
    }

    static FragmentActivity start() throws Exception {
        GameServer.start();
        PlayBillingStandIn.reset();
        UnityPlayer.messages.clear();
        // The SDK singletons outlive one test's application: each test starts from none.
        clearStatic(Gamesdk.class, "mInstance");
        clearStatic(Account.class, "mInstance");
        // The activity tracker registers with the first application only; each test has its own.
        Field application = ActivityManager.class.getDeclaredField("application");
        application.setAccessible(true);
        application.set(Common.get().getActivityManager(), null);
        Common.get().onApplicationCreate(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        content.setId(com.welnevia.R.id.unity_mass_content);
        activity.setContentView(content);
        Sdk.getInstance().init(activity);
        NativeInterface.nativeInterface.setGameObject("NativeInterface");
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static ChannelInterface channel() {
        return Sdk.getInstance().getChannelAdapter();
    }

    /** Logs the SDK in as a guest of its server and returns the user. */
    static UserInfo loginGuest() {
        AtomicReference<UserInfo> user = new AtomicReference<>();
        Gamesdk.getInstance().setLoginListener(new AccountCompleteCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                user.set(userInfo);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFail(int code, String message) {
                throw new AssertionError("login failed " + code + " " + message);
            }
        });
        Gamesdk.getInstance().login(-1);
        waitFor(() -> user.get() != null);
        return user.get();
    }

    /** The first message Unity received that contains the text. */
    static String unityMessage(String text) {
        waitFor(() -> find(text) != null);
        return find(text);
    }

    private static String find(String text) {
        synchronized (UnityPlayer.messages) {
            for (String message : UnityPlayer.messages) {
                if (message.contains(text)) {
                    return message;
                }
            }
        }
        return null;
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static void clearStatic(Class<?> clazz, String name) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
