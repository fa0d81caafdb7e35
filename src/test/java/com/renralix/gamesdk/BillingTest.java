package com.renralix.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.PlayBillingStandIn;
import com.android.billingclient.api.Purchase;
import com.welnevia.dev.AppDriver;
import com.welnevia.server.GameServer;
import com.welnevia.server.RenralixRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J27 in the app as the start command starts it: an order left unfinished is recovered at the
 * guest login; the store's products; a pay stays unpaid unless the test pays, and a paid one is
 * reported, delivered and consumed (after consuming first when the server answers 201). One test:
 * the SDK's singletons live per process, and a process is one test class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BillingTest {

    @Test
    public void unfinishedOrderIsRecoveredThenPayStaysUnpaidUntilPaidAndIsDelivered() {
        AppDriver driver = new AppDriver();
        // Paid before the app stopped, never delivered: the next login delivers it.
        Purchase left = PlayBillingStandIn.addOwnedPurchase("gem_100", "500001", "RX-earlier");
        Player.loginAsGuest(driver);
        Player.waitFor(driver, () -> RenralixRoutes.deliveredProduct(left.getPurchaseToken()) != null);
        assertEquals("gem_100", RenralixRoutes.deliveredProduct(left.getPurchaseToken()));
        Player.waitFor(driver, () -> PlayBillingStandIn.getOwnedPurchases().isEmpty());
        String recovered = Player.unityMessage(driver, "RX-earlier");
        assertTrue(recovered, recovered.contains("pay_complete"));

        List<ZZSkuInfo> products = new ArrayList<>();
        boolean[] answered = {false};
        Gamesdk.getInstance().getBillingManager().querySku(new ArrayList<>(Arrays.asList("gem_100", "no_such")), 0, list -> {
            products.addAll(list);
            answered[0] = true;
        });
        Player.waitFor(driver, () -> answered[0]);
        assertEquals(1, products.size());
        assertEquals("gem_100", products.get(0).getProductId());
        assertEquals("$0.99", products.get(0).getPrice());
        assertEquals(990000, products.get(0).getPriceAmountMicros());

        Player.pay(driver, "cp-unpaid", "USD", 99);
        String unpaid = Player.unityMessage(driver, "cp-unpaid");
        assertTrue(unpaid, unpaid.contains("pay_fail"));
        assertFalse(orderOf("cp-unpaid").delivered);
        assertTrue(PlayBillingStandIn.getOwnedPurchases().isEmpty());

        PlayBillingStandIn.payNextPurchase();
        Player.pay(driver, "cp-paid", "USD", 99);
        String paid = Player.unityMessage(driver, "cp-paid");
        assertTrue(paid, paid.contains("pay_complete"));
        GameServer.Request report = driver.getServer().lastRequest("/google/delivery");
        assertNotNull(report);
        assertEquals("gem_100", report.param("productId"));
        assertEquals("gem_100", RenralixRoutes.deliveredProduct(report.param("purchaseToken")));
        assertTrue(orderOf("cp-paid").delivered);
        assertTrue(PlayBillingStandIn.getOwnedPurchases().isEmpty());

        // Server code 201: the app consumes the purchase on Google Play, then reports it again.
        RenralixRoutes.setConsumeOnClient(true);
        PlayBillingStandIn.payNextPurchase();
        Player.pay(driver, "cp-201", "USD", 99);
        String paidAfterConsume = Player.unityMessage(driver, "cp-201");
        assertTrue(paidAfterConsume, paidAfterConsume.contains("pay_complete"));
        assertTrue(orderOf("cp-201").delivered);
        String token = driver.getServer().lastRequest("/google/delivery").param("purchaseToken");
        assertEquals(2, driver.getServer().received().stream()
                .filter(r -> r.path.equals("/google/delivery") && r.param("purchaseToken").equals(token)).count());
        assertTrue(PlayBillingStandIn.getOwnedPurchases().isEmpty());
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
