package com.renralix.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.renralix.gamesdk.account.Account;
import com.selteto.common.model.MassUserInfo;
import com.selteto.common.model.ThirdPartyUserInfo;
import com.selteto.common.model.UserInfo;
import com.welnevia.gateway.GatewayManager;
import com.welnevia.server.RenralixRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * J28: the account bind dialog binds Facebook to the logged-in account; the logout dialog logs out
 * or keeps the session.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountDialogsTest {
    private FragmentActivity activity;
    private UserInfo user;

    @Before
    public void setUp() throws Exception {
        activity = SdkHost.start();
        user = SdkHost.loginGuest();
        GatewayManager.getInstance().mMassUserInfo = new Gson().fromJson(
                "{\"user_id\":\"" + user.getUserID() + "\",\"nickname\":\"Ana\"}", MassUserInfo.class);
    }

    @After
    public void tearDown() {
        System.clearProperty(LoginManager.ACCOUNT_SETTING);
    }

    @Test
    public void bindDialogBindsFacebook() {
        System.setProperty(LoginManager.ACCOUNT_SETTING, "fb-42:Ana");
        AtomicReference<ThirdPartyUserInfo> bound = new AtomicReference<>();
        Gamesdk.getInstance().getGameWindowManager().showAccountBind(new Gamesdk.AccountBindCallback() {
            @Override
            public void onSuccess(UserInfo userInfo, ThirdPartyUserInfo thirdPartyUserInfo) {
                bound.set(thirdPartyUserInfo);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
        ShadowLooper.idleMainLooper();
        View facebook = activity.findViewById(R.id.renralix_game_sdk_bind_facebook);
        assertNotNull(facebook);
        facebook.performClick();
        SdkHost.waitFor(() -> bound.get() != null);
        assertEquals("fb-42", bound.get().getUID());
        assertEquals("fb-42", RenralixRoutes.user(Integer.parseInt(user.getUserID())).binds.get("facebook"));
    }

    private AtomicBoolean showBindDialog() {
        AtomicBoolean bound = new AtomicBoolean();
        Gamesdk.getInstance().getGameWindowManager().showAccountBind(new Gamesdk.AccountBindCallback() {
            @Override
            public void onSuccess(UserInfo userInfo, ThirdPartyUserInfo thirdPartyUserInfo) {
                bound.set(true);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.renralix_game_sdk_bind_email).performClick();
        return bound;
    }

    @Test
    public void bindDialogBindsEmailWithTheMailedCode() {
        AtomicBoolean bound = showBindDialog();
        ((EditText) activity.findViewById(R.id.game_sdk_account_bind_account)).setText("ana@example.com");
        activity.findViewById(R.id.game_sdk_code_get).performClick();
        SdkHost.waitFor(() -> RenralixRoutes.mailedCode("ana@example.com") != null);
        ((EditText) activity.findViewById(R.id.game_sdk_phone_reg_verification)).setText(RenralixRoutes.mailedCode("ana@example.com"));
        activity.findViewById(R.id.game_sdk_verify_email).performClick();
        SdkHost.waitFor(bound::get);
        assertEquals("ana@example.com", RenralixRoutes.user(Integer.parseInt(user.getUserID())).binds.get("email"));
    }

    /** Rule: an address that isn't an e-mail is refused on the device; no code is sent. */
    @Test
    public void bindDialogRefusesAMalformedEmail() {
        showBindDialog();
        ((EditText) activity.findViewById(R.id.game_sdk_account_bind_account)).setText("not-an-address");
        activity.findViewById(R.id.game_sdk_code_get).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.renralix_game_sdk_email_format_error), ShadowToast.getTextOfLatestToast());
        assertNull(RenralixRoutes.mailedCode("not-an-address"));
    }

    @Test
    public void logoutDialogExitLogsOut() {
        AtomicBoolean loggedOut = new AtomicBoolean();
        Gamesdk.getInstance().getGameWindowManager().showLogout(new Gamesdk.LogoutCallback() {
            @Override
            public void onSuccess() {
                loggedOut.set(true);
            }

            @Override
            public void onCancel() {
            }
        });
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.game_sdk_exit_exit).performClick();
        SdkHost.waitFor(loggedOut::get);
        assertFalse(Account.getInstance().isLogin());
        assertNull(Account.getInstance().getUserInfo());
        assertNull(activity.findViewById(R.id.game_sdk_exit_exit));
    }

    @Test
    public void logoutDialogCancelKeepsTheSession() {
        AtomicBoolean cancelled = new AtomicBoolean();
        Gamesdk.getInstance().getGameWindowManager().showLogout(new Gamesdk.LogoutCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onCancel() {
                cancelled.set(true);
            }
        });
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.game_sdk_exit_cancel).performClick();
        SdkHost.waitFor(cancelled::get);
        assertTrue(Account.getInstance().isLogin());
        assertEquals(user.getUserID(), Account.getInstance().getUserInfo().getUserID());
    }
}
