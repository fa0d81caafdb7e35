package com.renralix.gamesdk;

import com.renralix.gamesdk.account.Account;
import com.selteto.common.model.UserInfo;
import com.selteto.common.model.ZZOrderInfo;
import com.unity3d.player.UnityPlayer;
import com.welnevia.Sdk;
import com.welnevia.dev.AppDriver;

import java.util.function.BooleanSupplier;

/**
 * What the player and the game's scripts do in the app the start command starts (AppDriver): log
 * in with the login menu's guest button, pay through the channel, and wait for what reaches Unity.
 */
final class Player {
    private Player() {
    }

    /** The player taps "Play as guest" on the login menu; the platform user logged in. */
    static UserInfo loginAsGuest(AppDriver driver) {
        waitFor(driver, () -> driver.findView("login_main_guest_iv") != null);
        driver.click("login_main_guest_iv");
        unityMessage(driver, "login_success");
        return Account.getInstance().getUserInfo();
    }

    /** The game's script pays for one gem_100 through the channel, for the logged-in user's role. */
    static void pay(AppDriver driver, String cpOrderId, String currency, int money) {
        ZZOrderInfo order = new ZZOrderInfo();
        order.setCpOrderId(cpOrderId);
        order.setItemId("gem_100");
        order.setItem("100 gems");
        order.setCurrency(currency);
        order.setMoney(money);
        order.setNum(1);
        ZZRoleInfo role = new ZZRoleInfo();
        UserInfo user = Account.getInstance().getUserInfo();
        role.setUserId(user == null ? "" : user.getUserID());
        role.setRoleId("r1");
        role.setServerId("s1");
        Sdk.getInstance().getChannelAdapter().pay(driver.getActivity(), order, role);
    }

    /** The first message Unity received that contains the text. */
    static String unityMessage(AppDriver driver, String text) {
        waitFor(driver, () -> find(text) != null);
        return find(text);
    }

    static String find(String text) {
        synchronized (UnityPlayer.messages) {
            for (String message : UnityPlayer.messages) {
                if (message.contains(text)) {
                    return message;
                }
            }
        }
        return null;
    }

    /** Lets the app run (main looper and its threads) until the condition holds. */
    static void waitFor(AppDriver driver, BooleanSupplier condition) {
        driver.waitUntil("the condition", 20000, () -> condition.getAsBoolean() ? true : null);
    }
}
