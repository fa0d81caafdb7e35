package com.renralix.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.PlayBillingStandIn;
import com.android.billingclient.api.Purchase;
import com.selteto.common.model.UserInfo;
import com.selteto.common.model.ZZOrderInfo;
import com.welnevia.server.GameServer;
import com.welnevia.server.RenralixRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J27: products, pay (unpaid unless the test pays), report and delivery, order recovery.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = SdkHost.start();
        PlayBillingStandIn.addProduct("gem_100", "100 gems", 990000, "USD", "$0.99");
    }

    @After
    public void tearDown() {
        RenralixRoutes.setConsumeOnClient(false);
    }

    private void pay(String cpOrderId, UserInfo user) {
        ZZOrderInfo order = new ZZOrderInfo();
        order.setCpOrderId(cpOrderId);
        order.setItemId("gem_100");
        order.setItem("100 gems");
        order.setCurrency("USD");
        order.setMoney(99);
        order.setNum(1);
        ZZRoleInfo role = new ZZRoleInfo();
        role.setUserId(user.getUserID());
        role.setRoleId("r1");
        role.setServerId("s1");
        SdkHost.channel().pay(activity, order, role);
    }

    @Test
    public void productQueryAnswersTheStoresProducts() {
        List<ZZSkuInfo> answer = new ArrayList<>();
        boolean[] answered = {false};
        Gamesdk.getInstance().getBillingManager().querySku(new ArrayList<>(Arrays.asList("gem_100", "no_such")), 0, list -> {
            answer.addAll(list);
            answered[0] = true;
        });
        SdkHost.waitFor(() -> answered[0]);
        assertEquals(1, answer.size());
        assertEquals("gem_100", answer.get(0).getProductId());
        assertEquals("$0.99", answer.get(0).getPrice());
        assertEquals(990000, answer.get(0).getPriceAmountMicros());
    }

    @Test
    public void payStaysUnpaidByDefault() {
        pay("cp-unpaid", SdkHost.loginGuest());
        String message = SdkHost.unityMessage("pay_fail");
        assertTrue(message, message.contains("cp-unpaid"));
        assertFalse(orderOf("cp-unpaid").delivered);
        assertTrue(PlayBillingStandIn.getOwnedPurchases().isEmpty());
    }

    @Test
    public void paidPurchaseIsReportedDeliveredAndConsumed() {
        UserInfo user = SdkHost.loginGuest();
        PlayBillingStandIn.payNextPurchase();
        pay("cp-paid", user);
        String message = SdkHost.unityMessage("pay_complete");
        assertTrue(message, message.contains("cp-paid"));
        GameServer.Request report = GameServer.get().lastRequest("/google/delivery");
        assertNotNull(report);
        assertEquals("gem_100", report.param("productId"));
        assertEquals("gem_100", RenralixRoutes.deliveredProduct(report.param("purchaseToken")));
        assertTrue(orderOf("cp-paid").delivered);
        assertTrue(PlayBillingStandIn.getOwnedPurchases().isEmpty());
    }

    /** Server code 201: the app consumes the purchase on Google Play, then reports it again. */
    @Test
    public void code201MakesTheAppConsumeAndReportAgain() {
        RenralixRoutes.setConsumeOnClient(true);
        UserInfo user = SdkHost.loginGuest();
        PlayBillingStandIn.payNextPurchase();
        pay("cp-201", user);
        SdkHost.unityMessage("pay_complete");
        long reports = GameServer.get().received().stream().filter(r -> r.path.equals("/google/delivery")).count();
        assertEquals(2, reports);
        assertTrue(orderOf("cp-201").delivered);
        assertTrue(PlayBillingStandIn.getOwnedPurchases().isEmpty());
    }

    /** A purchase paid but never delivered (the app stopped) is delivered at the next login. */
    @Test
    public void unfinishedOrderIsRecoveredOnLogin() {
        Purchase left = PlayBillingStandIn.addOwnedPurchase("gem_100", "500001", "RX-earlier");
        SdkHost.loginGuest();
        SdkHost.waitFor(() -> RenralixRoutes.deliveredProduct(left.getPurchaseToken()) != null);
        assertEquals("gem_100", RenralixRoutes.deliveredProduct(left.getPurchaseToken()));
        SdkHost.waitFor(() -> PlayBillingStandIn.getOwnedPurchases().isEmpty());
    }

    private static RenralixRoutes.Order orderOf(String cpOrderId) {
        for (RenralixRoutes.Order order : RenralixRoutes.orders()) {
            if (order.cpOrderId.equals(cpOrderId)) {
                return order;
            }
        }
        throw new AssertionError("no order " + cpOrderId);
    }
}
