/*
 * Shared static thread pools: executeIO runs work on four fixed threads and executeTask on six,
 * with extra tasks waiting in each pool's unbounded queue.
 */
package com.belvilor.android.firebull.components;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PoolManager {
    /**
     * Both pools are created when the class loads and are not shut down anywhere in this class.
     */
    public static final ExecutorService EXECUTOR_IO = Executors.newFixedThreadPool(4);
    public static final ExecutorService EXECUTOR_TASK = Executors.newFixedThreadPool(6);

    public static void executeIO(Runnable runnable) {
        EXECUTOR_IO.execute(runnable);
    }

    public static void executeTask(Runnable runnable) {
        EXECUTOR_TASK.execute(runnable);
    }

}
