package com.huawei.hms.support.log;

/**
 * struct for logging with msg in each logger
 */
public class LogTask {
    public LogSink logger;
    public LogRecord record;

    /**
     * Either argument may be null, but not both; the worker treats a record without content as a
     * stop signal.
     */
    public LogTask(LogRecord record, LogSink logger) {
        if (record == null && logger == null) {
            throw new NullPointerException("record and logger is null");
        }

        this.logger = logger;
        this.record = record;
    }
}
