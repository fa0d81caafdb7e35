package com.renralix.gamesdk.task;

import com.renralix.gamesdk.Gamesdk;
import com.renralix.gamesdk.R;
import com.renralix.gamesdk.billing.BillingManager;
import com.renralix.gamesdk.billing.PaymentInfo;
import com.renralix.gamesdk.net.HttpClient;
import com.selteto.common.SDKLog;
import com.selteto.common.helper.NetworkHelper;
import com.selteto.common.net.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a consumed purchase to the game server. On success it deletes the locally stored order
 * and signals payment success.
 */
class ReportPurchaseTask extends Task {
    private static final String TAG = "ReportPurchaseTask";
    private String errorMsg;
    private BillingManager billingManager;
    private PaymentInfo mPaymentInfo;

    ReportPurchaseTask(BillingManager billingManager, TaskManager taskManager, PaymentInfo paymentInfo) {
        super(taskManager, paymentInfo);
        mPaymentInfo = paymentInfo;
        this.billingManager = billingManager;
    }

    @Override
    void invoke() {
        SDKLog.i(TAG, "执行ReportPurchaseTask:" + mPaymentInfo.getOrderId());
        HttpClient.consumePurchase(mPaymentInfo.getPurchase(), mPaymentInfo.getItemId(), new HttpCallback() {
            @Override
            public void onSuccess(String json) {
                // The local order record is deleted only after the server has accepted the report,
                // and before paySuccess.
                billingManager.getOrderDataBase().deleteOrder(mPaymentInfo.getOrderId());
                billingManager.paySuccess(mPaymentInfo);
                removeTask();
            }

            @Override
            public void onFail(int paymentCode, String errorCode) {
                SDKLog.e(TAG, "上报竹子服务器失败: " + errorCode);
                // errorCode is parsed as a JSON body with code and msg. Anything else falls
                // through to the retry path.
                try {
                    JSONObject jsonObject = new JSONObject(errorCode);
                    int code = jsonObject.optInt("code");
                    // msg is kept for the toast in unfinished().
                    errorMsg = jsonObject.optString("msg");
                    // Code 201 sends the order back to the Google consume step. This task then
                    // returns without retrying or being removed.
                    if (code == 201) {
                        TaskManager.get().addConsumePurchaseTask(billingManager, mPaymentInfo);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (NetworkHelper.isNetworkConnected()) {
                    retry();
                } else {
                    Gamesdk.getInstance().getGameWindowManager().showBadToast(R.string.renralix_game_sdk_pay_net_conn);
                    removeTask();
                }
            }
        });

    }

    @Override
    void unfinished() {
        SDKLog.i(TAG, mPaymentInfo.getCpOrderId() + ":上报竹子服务器失败");
        Gamesdk.getInstance().getGameWindowManager().hideLoading();
        if (errorMsg != null) {
            Gamesdk.getInstance().getGameWindowManager().showBadToast(errorMsg);
        }
        Gamesdk.getInstance().getGameWindowManager().showBadToast(R.string.renralix_game_sdk_pay_unknow_error);
        removeTask();
    }
}
