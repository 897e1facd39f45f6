/*
 * Background worker named "logger" that drains a LogTask queue. enqueue adds tasks, and each
 * doWork call takes at most one, waiting up to three seconds, and hands its record to the task's
 * sink.
 */
package com.huawei.hms.support.log;

import com.huawei.hms.support.log.worker.Worker;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class LogQueueWorker extends Worker {
    public BlockingQueue<LogTask> queue = new LinkedBlockingQueue<LogTask>();

    public LogQueueWorker() {
        super("logger");
    }

    public void enqueue(LogTask task) {
        queue.offer(task);
    }

    @Override
    public boolean shouldStart() {
        return true;
    }

    @Override
    public boolean doWork() {
        try {
            // Timeouts, null records and interruptions return true; only a non-null record with no
            // content returns false.
            LogTask task = queue.poll(3, TimeUnit.SECONDS);
            if (task != null) {
                if (!LogRecord.isNullOrEmpty(task.record)) {
                    task.logger.process(task.record);
                } else if (task.record != null) {
                    // an empty record stops the worker
                    return false;
                }
            }
        } catch (InterruptedException e) {
        }

        return true;
    }

    @Override
    public void onFinish() {

    }
}
