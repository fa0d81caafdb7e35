package com.renralix.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.nearme.game.sdk.GameCenterSDK;
import com.selteto.common.AppConfig;
import com.selteto.common.model.ZZOrderInfo;
import com.unity3d.player.UnityPlayer;
import com.welnevia.OppoChannel;
import com.welnevia.R;
import com.welnevia.ui.NativeInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * J29: on the oppo channel the OPPO game service starts with the app, answers Unity's region
 * request, and pays in the region's currency only.
 */
@RunWith(RobolectricTestRunner.class)
public class OppoChannelTest {
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        setSdkChannel("oppo");
        activity = SdkHost.start();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(GameCenterSDK.REGION_SETTING);
        setSdkChannel("");
    }

    private static void setSdkChannel(String channel) throws Exception {
        Field field = AppConfig.class.getDeclaredField("sdkChannel");
        field.setAccessible(true);
        field.set(AppConfig.getInstance(), channel);
    }

    private void pay(String cpOrderId, String currency) {
        ZZOrderInfo order = new ZZOrderInfo();
        order.setCpOrderId(cpOrderId);
        order.setItemId("gem_100");
        order.setItem("100 gems");
        order.setCurrency(currency);
        order.setMoney(15000);
        ZZRoleInfo role = new ZZRoleInfo();
        role.setRoleId("r1");
        role.setServerId("s1");
        SdkHost.channel().pay(activity, order, role);
    }

    @Test
    public void regionIsAnsweredToUnity() {
        System.setProperty(GameCenterSDK.REGION_SETTING, "ID");
        NativeInterface.nativeInterface.receiveData("other", "{\"action\":\"oppo_get_region\"}");
        String message = SdkHost.unityMessage("oppo_get_region");
        assertTrue(message, message.contains("\"data\":\"ID\""));
    }

    @Test
    public void payInTheRegionsCurrencyReachesPayFailThenPayComplete() {
        System.setProperty(GameCenterSDK.REGION_SETTING, "ID");
        pay("cp-oppo-1", "IDR");
        String unpaid = SdkHost.unityMessage("pay_fail");
        assertTrue(unpaid, unpaid.contains("cp-oppo-1"));

        GameCenterSDK.getInstance().setPaid(true);
        pay("cp-oppo-2", "IDR");
        String paid = SdkHost.unityMessage("pay_complete");
        assertTrue(paid, paid.contains("cp-oppo-2"));
    }

    /** Rule: the order's currency must be the region's; otherwise nothing is paid. */
    @Test
    public void currencyOutsideTheRegionIsRefused() {
        System.setProperty(GameCenterSDK.REGION_SETTING, "ID");
        pay("cp-oppo-usd", "USD");
        SdkHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.curreny_not_match), ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();
        for (String message : UnityPlayer.messages) {
            assertTrue(message, !message.contains("cp-oppo-usd"));
        }
    }

    @Test
    public void regionsMapToTheirCurrencies() {
        assertEquals("IDR", OppoChannel.INSTANCE.regionToCurrencyCode("ID"));
        assertEquals("TWD", OppoChannel.INSTANCE.regionToCurrencyCode("TW"));
        assertEquals("", OppoChannel.INSTANCE.regionToCurrencyCode("US"));
    }
}
