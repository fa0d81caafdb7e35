/*
 * Base class for the purchase steps, which run on TaskManager's executor and share one retry
 * schedule. run() only calls invoke(), and subclasses end each attempt with removeTask() or
 * retry(), usually from an async callback. Each retry resubmits the same instance, so its counters
 * and subclass fields carry over between attempts.
 */
package com.renralix.gamesdk.task;

import android.util.Log;

import com.renralix.gamesdk.billing.PaymentInfo;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public abstract class Task implements Runnable {

    private static final String TAG = "Task";
    private static final int MAX_RETRY_COUNT = 2;
    private int mRetryCount;
    /**
     * Delays in seconds for the rounds that follow the quick retries. newRound() uses indexes 0 to
     * 12 and calls unfinished() when the count reaches 13.
     */
    private final int[] mNewRoundInterval = new int[]{5, 5, 5, 5,10, 10, 10, 10, 30, 30, 30, 30, 60, 60};
    private int newRoundCount;

    private final TaskManager mTaskManager;
    private final PaymentInfo mPaymentInfo;

    Task(TaskManager taskManager, PaymentInfo paymentInfo) {
        mTaskManager = taskManager;
        mPaymentInfo = paymentInfo;
    }

    abstract void invoke();
    abstract void unfinished();

    /**
     * Two tasks match when they are the same subclass with equal PaymentInfo. TaskManager's
     * contains() checks rely on this to reject a second task for the same order.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Task task = (Task) o;
        return mPaymentInfo.equals(task.mPaymentInfo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mPaymentInfo.getOrderId());
    }

    @Override
    public void run() {
        Log.i(TAG, "run: "+mRetryCount);
        invoke();
    }

    void removeTask() {
        mTaskManager.removeTask(this);
    }

    /**
     * Example: failures 1 and 2 each resubmit after 1 s. Failure 3 starts the rounds at 5 s, and
     * failure 15 waits 60 s. Failure 16 calls unfinished(). mRetryCount is never reset.
     */
    void retry() {
        if (mRetryCount < MAX_RETRY_COUNT) {
            mRetryCount++;
            // Resubmits after one second without blocking the thread that called retry.
            addTaskAfter(1000L);
        } else {
            newRound();
        }
    }

    private void newRound() {
        if (newRoundCount == mNewRoundInterval.length - 1) {
            unfinished();
            return;
        }

        addTaskAfter(mNewRoundInterval[newRoundCount] * 1000L);
        newRoundCount++;
    }

    /**
     * Submits this task again after delayMs on a one-shot Timer thread, which ends once it has run.
     */
    private void addTaskAfter(long delayMs) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask(){
            @Override
            public void run() {
                mTaskManager.addTask(Task.this);
                timer.cancel();
            }
        }, delayMs);
    }

}
