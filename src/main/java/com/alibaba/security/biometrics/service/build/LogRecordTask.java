/*
 * Runnable that passes one log bundle to the reporter's log listener, off the caller's thread.
 */
package com.alibaba.security.biometrics.service.build;

import android.os.Bundle;

import com.alibaba.security.common.log.Logger;

public class LogRecordTask implements Runnable {

    public final EventReporter listener;
    public final Bundle logBundle;

    public LogRecordTask(EventReporter listener, Bundle logBundle) {
        this.listener = listener;
        this.logBundle = logBundle;
    }

    @Override
    public void run() {
        try {
            // Exceptions and other throwables from the listener are both logged under
            // "ABLogRecorder" and never rethrown.
            listener.logListener.onLogRecord(logBundle);
        } catch (Exception e) {
            Logger.error("ABLogRecorder", e);
        } catch (Throwable t) {
            Logger.error("ABLogRecorder", t);
        }
    }
}
