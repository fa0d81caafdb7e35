/*
 * Singleton that queues purchase tasks on a cached thread pool and tracks which orders have a
 * consume or report step in progress. Each add method sends an analytics event and updates the
 * order database. It then rejects a task equal to one already listed, and otherwise lists and
 * submits it. Tasks leave the lists only through removeTask, which hides the loading view once
 * both lists are empty. Retries resubmit through addTask and keep their list entry.
 */
package com.renralix.gamesdk.task;

import com.renralix.gamesdk.Gamesdk;
import com.renralix.gamesdk.billing.BillingManager;
import com.renralix.gamesdk.billing.PaymentInfo;
import com.selteto.common.SDKLog;
import com.selteto.common.helper.JSONHelper;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TaskManager {
    private static final String TAG = "TaskManager";
    /**
     * In a cached pool each submitted task gets a thread.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    private static volatile TaskManager mInstance;


    /**
     * Holds the future of every submission, retries included. isDone() empties it only when all of
     * them have completed.
     */
    private ArrayList<Future<?>> futureArrayList = new ArrayList<>();
    /**
     * Copy-on-write lists let tasks add, remove and check members from several threads without
     * extra locking.
     */
    private CopyOnWriteArrayList<Task> consumeTaskArrayList = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<Task> reportTaskArrayList = new CopyOnWriteArrayList<>();

    public static TaskManager get() {
        if (mInstance == null) {
            synchronized (TaskManager.class) {
                if (mInstance == null) {
                    mInstance = new TaskManager();
                }
            }
        }
        return mInstance;
    }

    public void addConsumePurchaseTask(BillingManager billingManager, PaymentInfo paymentInfo) {
        JSONHelper jsonHelper = new JSONHelper();
        if (paymentInfo.getPurchase() != null) {
            jsonHelper.put("order_token", paymentInfo.getPurchase().getPurchaseToken());
        }
        jsonHelper.put("cp_order_id", paymentInfo.getCpOrderId());
        Gamesdk.sendEvent("zhuzipay_consume_google", jsonHelper);
        // The event and the database update run before the duplicate check, so they happen even
        // when the task is then rejected.
        billingManager.getOrderDataBase().updatePurchase(paymentInfo.getPurchase());
        ConsumePurchaseTask consumePurchaseTask = new ConsumePurchaseTask(this, paymentInfo, billingManager);
        // contains() uses Task.equals, so a second consume task for the same PaymentInfo is
        // rejected while the first is still listed, including while it waits between retries.
        if (consumeTaskArrayList.contains(consumePurchaseTask)) {
            SDKLog.i(TAG, "addConsumePurchaseTask 已经存在");
            JSONHelper jsonHelper2 = new JSONHelper();
            jsonHelper2.put("code", -1)
                    .put("msg", "GoogleConsume订单存在" + paymentInfo.getCpOrderId());
            Gamesdk.sendEvent("renralix_error", jsonHelper2);
            return;
        }
        consumeTaskArrayList.add(consumePurchaseTask);
        addTask(consumePurchaseTask);
    }
    public void addReportPurchaseTask(BillingManager billingManager, PaymentInfo paymentInfo) {
        JSONHelper jsonHelper = new JSONHelper();
        if (paymentInfo.getPurchase() != null) {
            jsonHelper.put("order_token", paymentInfo.getPurchase().getPurchaseToken());
        }
        jsonHelper.put("cp_order_id", paymentInfo.getCpOrderId());
        Gamesdk.sendEvent("zhuzipay_consume_renralix", jsonHelper);
        billingManager.getOrderDataBase().updateConsumeStated(paymentInfo.getOrderId());
        ReportPurchaseTask reportPurchaseTask = new ReportPurchaseTask(billingManager, this, paymentInfo);
        // Same duplicate rule as the consume list. A report task that is retrying keeps its place,
        // so a repeated hand-off for that order only logs an error event.
        if (reportTaskArrayList.contains(reportPurchaseTask)) {
            SDKLog.i(TAG, "addReportPurchaseTask 已经存在");
            JSONHelper jsonHelper2 = new JSONHelper();
            jsonHelper2.put("code", -1)
                    .put("msg", "RenralixConsume订单存在" + paymentInfo.getCpOrderId());
            Gamesdk.sendEvent("renralix_error", jsonHelper2);
            return;
        }
        reportTaskArrayList.add(reportPurchaseTask);
        addTask(reportPurchaseTask);
    }

    synchronized void addTask(Task task) {
        futureArrayList.add(mExecutor.submit(task));

    }


    void removeTask(Task task) {
        SDKLog.i(TAG, "RemoveTask：" + task);
        consumeTaskArrayList.remove(task);
        reportTaskArrayList.remove(task);
        // Both lists have to be empty, because a consume task hands its order to a report task.
        // Checking only one list would hide the loading view partway through an order.
        if (consumeTaskArrayList.size() == 0 && reportTaskArrayList.size() == 0) {
            Gamesdk.getInstance().getGameWindowManager().hideLoading();
        }
    }

    /**
     * Returns true only when every future submitted since the last clear has completed. An empty
     * list counts as done.
     */
    public synchronized boolean isDone() {

        boolean done = true;
        for (Future<?> future : futureArrayList) {
            if (!future.isDone()) {
                done = false;
            }
        }
        if (done) {
            futureArrayList.clear();
        }
        return done;
    }


    void destroy() {
        mExecutor.shutdown();
    }

}
