/*
 * Configures a LogRecord's stack depth and subTag before build, which captures caller, thread and
 * time info and returns that same record, so the setters must be called first.
 */
package com.huawei.hms.support.log;

/**
 * builder for "LogRecord"
 */
public class LogRecordBuilder {
    public LogRecord record;

    public LogRecordBuilder(String tag, LogLevel level) {
        record = new LogRecord(tag, level);
    }

    public LogRecordBuilder setStackDepth(int stackDepth) {
        this.record.stackDepth = stackDepth;
        return this;
    }

    public LogRecordBuilder setSubTag(String subTag) {
        this.record.subTag = subTag;
        return this;
    }

    public LogRecord build() {
        return this.record.captureCallerInfo();
    }
}
