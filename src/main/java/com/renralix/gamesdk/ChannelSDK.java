package com.renralix.gamesdk;

import android.app.Activity;

import com.renralix.gamesdk.account.Account;
import com.selteto.common.EventPenetrateCallback;
import com.selteto.common.OnPayCallback;
import com.selteto.common.SDKLog;
import com.selteto.common.helper.PackageHelper;
import com.selteto.common.model.OrderInfo;
import com.selteto.common.model.PaymentError;
import com.selteto.common.model.PaymentResult;
import com.selteto.common.model.RoleInfo;
import com.selteto.common.model.ThirdPartyUserInfo;
import com.selteto.common.model.UserInfo;
import com.selteto.common.model.ZZOrderInfo;
import com.welnevia.ChannelInterface;
import com.welnevia.OppoChannel;
import com.welnevia.WelneVia;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The channel the app loads by name (utils/Helper.LoadAdapter): Google Play billing and the
 * platform's accounts, or on the OPPO channel the OPPO game service for payment.
 */
public class ChannelSDK extends ChannelInterface {
    private static final String TAG = "ChannelSDK";

    @Override
    public void init(Activity activity, EventPenetrateCallback callback) {
        Gamesdk.getInstance().init(activity);
        Gamesdk.getInstance().getBillingManager().setCallback(new OnPayCallback() {
            @Override
            public void onComplete(PaymentResult result) {
                WelneVia.getInstance().payComplete(result);
            }

            @Override
            public void onCancel(PaymentResult result) {
                WelneVia.getInstance().payFail(result.getCpOrderId(), ResponseCode.PAY_FAIL,
                        activity.getString(R.string.renralix_game_sdk_purchase_cancel));
            }

            @Override
            public void onFail(PaymentResult result, PaymentError error) {
                WelneVia.getInstance().payFail(result.getCpOrderId(), error.getCode(), error.getMessage());
            }
        });
        if (PackageHelper.isOppoChannel()) {
            OppoChannel.INSTANCE.init(activity);
        }
    }

    /**
     * loginType is Account.TYPE_GOOGLE or TYPE_FACEBOOK, anything else logs in as a guest.
     */
    @Override
    public void login(Activity activity, int loginType) {
        Gamesdk.getInstance().login(loginType);
    }

    /**
     * Called after every back press: the SDK ends only when the press reached the top and the
     * activity is finishing, and once; a press that closed a native screen leaves the game running.
     */
    @Override
    public void exit(Activity activity) {
        if (activity.isFinishing() && Gamesdk.getInstance().isInit()) {
            Gamesdk.getInstance().exit();
        }
    }

    @Override
    public void logout(Activity activity) {
        Account.getInstance().logout(activity, new Gamesdk.LogoutCallback() {
            @Override
            public void onSuccess() {
                SDKLog.i(TAG, "logout success");
            }

            @Override
            public void onCancel() {
                SDKLog.i(TAG, "logout cancel");
            }
        });
    }

    /**
     * productType 0 is in-app products, any other subscriptions; the products the store knows are
     * logged.
     */
    @Override
    public void querySkuDetail(String[] productIds, int productType) {
        Gamesdk.getInstance().getBillingManager().querySku(new ArrayList<>(Arrays.asList(productIds)), productType, list -> {
            SDKLog.i(TAG, "sku details: " + list.size() + " of " + productIds.length);
            for (ZZSkuInfo info : list) {
                SDKLog.i(TAG, "sku " + info.getProductId() + " " + info.getName() + " " + info.getPrice());
            }
        });
    }

    @Override
    public void queryPurchases() {
        Gamesdk.getInstance().getBillingManager().loginCheckOrder(null);
    }

    /**
     * The order and role come as the forms billing takes (ZZOrderInfo, ZZRoleInfo); the order's
     * item id is the Google product id.
     */
    @Override
    public void pay(Activity activity, OrderInfo orderInfo, RoleInfo roleInfo) {
        ZZOrderInfo zzOrderInfo = (ZZOrderInfo) orderInfo;
        if (PackageHelper.isOppoChannel()) {
            OppoChannel.INSTANCE.doPay(activity, zzOrderInfo, roleInfo);
            return;
        }
        Gamesdk.getInstance().getBillingManager().pay(zzOrderInfo.getItemId(), zzOrderInfo, (ZZRoleInfo) roleInfo, activity);
    }

    /**
     * The account bind dialog, for a guest to keep the account with Google, Facebook or e-mail.
     */
    @Override
    public void guestUpgrade(Activity activity) {
        Gamesdk.getInstance().getGameWindowManager().showAccountBind(new Gamesdk.AccountBindCallback() {
            @Override
            public void onSuccess(UserInfo userInfo, ThirdPartyUserInfo thirdPartyUserInfo) {
                SDKLog.i(TAG, "bind success " + thirdPartyUserInfo.getType());
            }

            @Override
            public void onCancel() {
                SDKLog.i(TAG, "bind cancel");
            }

            @Override
            public void onFail(int code, String message) {
                showToast(activity, message);
            }
        });
    }
}
