/*
 * Takes a paid Google Play purchase through the consume step before it is reported to the game
 * server. invoke() skips straight to a ReportPurchaseTask when the purchase is already
 * acknowledged, and otherwise calls consumeAsync and handles the result in the listener. On a
 * failed consume it reconnects the billing client if it is closed or disconnected, then goes
 * through Task.retry() while the network is up. Once the retry schedule runs out, unfinished()
 * shows the error toasts and drops the task.
 */
package com.renralix.gamesdk.task;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.renralix.gamesdk.Gamesdk;
import com.renralix.gamesdk.R;
import com.renralix.gamesdk.billing.BillingManager;
import com.renralix.gamesdk.billing.PaymentInfo;
import com.selteto.common.SDKLog;
import com.selteto.common.helper.JSONHelper;
import com.selteto.common.helper.NetworkHelper;

class ConsumePurchaseTask extends Task {
    private static final String TAG = "ConsumePurchaseTask";
    private String errorMsg;
    private final BillingManager mBillingManager;
    private final PaymentInfo mPaymentInfo;


    ConsumePurchaseTask(TaskManager manager, PaymentInfo paymentInfo, BillingManager billingManager) {
        super(manager, paymentInfo);
        mBillingManager = billingManager;
        mPaymentInfo = paymentInfo;
    }

    @Override
    void invoke() {
        Purchase purchase = mPaymentInfo.getPurchase();
        int purchaseState = purchase.getPurchaseState();
        SDKLog.e(TAG, "向Google上报消费：" + mPaymentInfo.getOrderId()+" "+purchaseState+"  "+purchase.isAcknowledged());
        // An acknowledged purchase is not consumed again. The report task is queued before this
        // task is removed, so the TaskManager lists are never both empty in between and the
        // loading view stays up.
        if (purchase.isAcknowledged()) {
            TaskManager.get().addReportPurchaseTask(mBillingManager, mPaymentInfo);
            removeTask();
        } else {
            mBillingManager.consumeAsync(purchase, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

                    int billingResponseCode = billingResult.getResponseCode();
                    // OK, ITEM_ALREADY_OWNED and ITEM_NOT_OWNED all pass the order to the server
                    // report step. Every other code is sent as a renralix_error event and then
                    // retried or dropped.
                    if (billingResponseCode == BillingClient.BillingResponseCode.OK || billingResponseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED|| billingResponseCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                        TaskManager.get().addReportPurchaseTask(mBillingManager, mPaymentInfo);
                        removeTask();
                    } else {
                        JSONHelper jsonHelper = new JSONHelper();
                        jsonHelper.put("code", billingResult.getResponseCode())
                                .put("msg", "GoogleConsume:" + billingResult.getDebugMessage());
                        Gamesdk.sendEvent("renralix_error", jsonHelper);
                        int connectionState = mBillingManager.mBillingClient.getConnectionState();
                        // Restarting a closed or disconnected client gives the next attempt, one
                        // second or more later, a connection to consume through.
                        if (connectionState == BillingClient.ConnectionState.CLOSED || connectionState == BillingClient.ConnectionState.DISCONNECTED) {
                            mBillingManager.mBillingClient.startConnection(mBillingManager.billingClientStateListener);
                        }
                        if (NetworkHelper.isNetworkConnected()) {
                            errorMsg = purchaseToken;
                            retry();
                        } else {
                            // Without network the task is removed at once and shows the network
                            // toast, not the unknown-error toast from unfinished().
                            Gamesdk.getInstance().getGameWindowManager().showBadToast(R.string.renralix_game_sdk_pay_net_conn);
                            removeTask();
                        }
                    }

                }
            });
        }
    }

    /**
     * Task.newRound() calls this once the delay schedule is used up. It hides the loading view,
     * shows the stored message if a failure set one, then shows the generic payment error, and
     * drops the task.
     */
    @Override
    void unfinished() {
        SDKLog.i(TAG, mPaymentInfo.getCpOrderId() + ":向Google上报消费失败");
        Gamesdk.getInstance().getGameWindowManager().hideLoading();
        if (errorMsg != null) {
            Gamesdk.getInstance().getGameWindowManager().showBadToast(errorMsg);
        }
        Gamesdk.getInstance().getGameWindowManager().showBadToast(R.string.renralix_game_sdk_pay_unknow_error);
        removeTask();
    }
}
