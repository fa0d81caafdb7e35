/*
 * Reports a consumed purchase to the game server through HttpClient.consumePurchase and finishes
 * the order when the call succeeds. On success the order row is deleted from the billing manager's
 * order database and paySuccess is called before the task is removed. A failure with code 201
 * sends the order back to the consume step. Other failures retry through Task.retry() while
 * online, or drop the task with a network toast. unfinished() handles the case where the retries
 * run out.
 */
package com.renralix.gamesdk.task;

import com.renralix.gamesdk.Gamesdk;
import com.renralix.gamesdk.R;
import com.renralix.gamesdk.billing.BillingManager;
import com.renralix.gamesdk.billing.PaymentInfo;
import com.renralix.gamesdk.net.HttpClient;
import com.selteto.common.SDKLog;
import com.selteto.common.helper.NetworkHelper;
import com.selteto.common.net.HttpCallback;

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
                // Deleting the stored order and then removing the task ends the order in both the
                // database and the TaskManager lists. removeTask then hides the loading view if no
                // other task is listed.
                billingManager.getOrderDataBase().deleteOrder(mPaymentInfo.getOrderId());
                billingManager.paySuccess(mPaymentInfo);
                removeTask();
            }

            @Override
            public void onFail(int paymentCode, String errorCode) {
                SDKLog.e(TAG, "上报竹子服务器失败: " + errorCode);
                // errorCode holds the server's msg, kept for the toast in unfinished().
                errorMsg = errorCode;
                // Server code 201 sends the order back to the Google consume step, which reports it
                // again once consumed, so this task is removed rather than retried.
                if (paymentCode == 201) {
                    TaskManager.get().addConsumePurchaseTask(billingManager, mPaymentInfo);
                    removeTask();
                    return;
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

    /**
     * Reached only after both quick retries and every delay round have failed. errorMsg then holds
     * the message from the last server failure.
     */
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
