/*
 * Runs submitted Runnables on a shared background executor created on first use; exceptions thrown
 * by a task are caught and printed instead of propagating.
 */
package com.selteto.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BambooTask {
    private static BambooTask instance;
    private ExecutorService executorService;

    private BambooTask() {
    }

    public static void addATask(Runnable runnable) {
        // The class-level lock ensures that concurrent first calls create only one instance.
        synchronized (BambooTask.class) {
            if (instance == null) {
                instance = new BambooTask();
            }
        }
        instance.add(runnable);
    }

    private void add(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        prepare();
        Runnable action = () -> {
            try {
                runnable.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
        executorService.submit(action);
    }

    private synchronized void prepare() {
        if (executorService == null) {
            // Because the queue is unbounded, ThreadPoolExecutor never grows past its single core
            // thread, so tasks run one at a time in submission order.
            executorService = new ThreadPoolExecutor(1, 50, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        }
    }
}
