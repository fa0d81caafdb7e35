package com.renralix.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.login.LoginManager;
import com.renralix.gamesdk.account.Account;
import com.selteto.common.model.UserInfo;
import com.welnevia.dev.AppDriver;
import com.welnevia.server.RenralixRoutes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * J28 in the app as the start command starts it, after a guest login: the game's script opens the
 * account bind dialog (guestUpgrade), which refuses a malformed e-mail, binds an e-mail with the
 * mailed code and binds Facebook; the logout dialog keeps the session on cancel and logs out on
 * exit. One test: the SDK's singletons live per process, and a process is one test class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountDialogsTest {

    @After
    public void tearDown() {
        System.clearProperty(LoginManager.ACCOUNT_SETTING);
    }

    @Test
    public void bindDialogBindsEmailAndFacebookAndLogoutDialogLogsOut() {
        AppDriver driver = new AppDriver();
        UserInfo user = Player.loginAsGuest(driver);
        RenralixRoutes.User account = RenralixRoutes.user(Integer.parseInt(user.getUserID()));

        driver.handle("sdk bind");
        driver.handle("click renralix_game_sdk_bind_email");
        // Rule: an address that isn't an e-mail is refused on the device; no code is sent.
        driver.handle("type game_sdk_account_bind_account not-an-address");
        driver.handle("click game_sdk_code_get");
        assertEquals(driver.getActivity().getString(R.string.renralix_game_sdk_email_format_error), ShadowToast.getTextOfLatestToast());
        assertNull(RenralixRoutes.mailedCode("not-an-address"));
        driver.handle("type game_sdk_account_bind_account ana@example.com");
        driver.handle("click game_sdk_code_get");
        Player.waitFor(driver, () -> RenralixRoutes.mailedCode("ana@example.com") != null);
        driver.handle("type game_sdk_phone_reg_verification " + RenralixRoutes.mailedCode("ana@example.com"));
        driver.handle("click game_sdk_verify_email");
        Player.waitFor(driver, () -> account.binds.containsKey("email"));
        assertEquals("ana@example.com", account.binds.get("email"));

        System.setProperty(LoginManager.ACCOUNT_SETTING, "fb-42:Ana");
        driver.handle("sdk bind");
        driver.handle("click renralix_game_sdk_bind_facebook");
        Player.waitFor(driver, () -> account.binds.containsKey("facebook"));
        assertEquals("fb-42", account.binds.get("facebook"));

        driver.handle("sdk logout");
        driver.handle("click game_sdk_exit_cancel");
        assertNull(driver.findView("game_sdk_exit_cancel"));
        assertTrue(Account.getInstance().isLogin());
        assertEquals(user.getUserID(), Account.getInstance().getUserInfo().getUserID());

        driver.handle("sdk logout");
        driver.handle("click game_sdk_exit_exit");
        Player.waitFor(driver, () -> !Account.getInstance().isLogin());
        assertNull(Account.getInstance().getUserInfo());
        assertNull(driver.findView("game_sdk_exit_exit"));
    }
}
