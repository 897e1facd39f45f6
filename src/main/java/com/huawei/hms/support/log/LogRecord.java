/*
 * Holds one log entry: level, tags, caller file and line, thread and process ids, start time and
 * message text. captureCallerInfo must run before anything is appended, since it creates the
 * content buffer; until then the record counts as empty and dispatch writes nothing. headerString,
 * metaString and toString render the entry through LogBuilder.
 */
package com.huawei.hms.support.log;

import android.annotation.SuppressLint;
import android.util.Log;

import com.huawei.hms.support.log.builder.LogBuilder;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class LogRecord {
    public int stackDepth;
    public StringBuilder content;
    public String tag;
    public String subTag;
    public LogLevel level;
    public String fileName;
    public int lineNumber;
    public long startTime;
    public long threadId;
    public String threadName;
    public int pid;
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public LogRecord() {
        stackDepth = 0;
        subTag = null;
        tag = "HMS";
        level = null;
        startTime = 0;
        threadId = 0;
        threadName = null;

        content = null;
    }

    public LogRecord(String tag, LogLevel level) {
        this();
        if (tag != null) {
            this.tag = tag;
        }

        this.level = level;
    }

    private LogBuilder formatHeader(LogBuilder sb) {
        // Produces the formatted start time followed by bracketed pid, optional subTag, tag and
        // level, with no separators between them.
        sb.append(dateFormat.format(startTime)).append('[').append(pid).append(']');
        if (subTag != null) {
            sb.append('[').append(subTag).append(']');
        }

        sb.append('[').append(tag).append(']');
        sb.append('[').append(level).append(']');
        return sb;
    }

    /**
     * Returns "" for null, otherwise the full printed stack trace captured through a StringWriter.
     */
    public static String stackTraceToString(Throwable t) {
        if (t == null) {
            return "";
        }

        StringWriter sWriter = new StringWriter();
        PrintWriter writer = new PrintWriter(sWriter);
        t.printStackTrace(writer);

        String result = sWriter.toString();
        return result;
    }

    public static boolean isNullOrEmpty(LogRecord record) {
        return record == null || record.isEmpty();
    }

    private LogBuilder appendMeta(LogBuilder sb) {
        // append thread info
        sb.append("[");
        // Rendered as [threadName{threadId}], then a space and the content; content is
        // dereferenced, so captureCallerInfo must have run.
        sb.append(threadName).append('{').append(threadId).append('}');
        sb.append("]");

        // append content
        sb.append(' ').append(content.toString());

        // append file info
        if (level.value() < LogLevel.OUT.value()) {
            // File and line are added only for levels whose value is below OUT's.
            sb.append(' ').append('(');
            sb.append(fileName).append(':').append(lineNumber);
            sb.append(')');
        }

        return sb;
    }

    private <T> LogRecord appendRaw(T raw) {
        content.append(raw);
        return this;
    }

    public LogRecord captureCallerInfo() {
        startTime = System.currentTimeMillis();
        Thread th = Thread.currentThread();
        threadId = th.getId();
        threadName = th.getName();
        pid = android.os.Process.myPid();

        try {
            StackTraceElement[] es = th.getStackTrace();

            // caller frame, skipping the logging framework's own frames
            int depth = stackDepth + 7;
            // stackDepth adds to the fixed offset for extra wrapper frames above the caller; a
            // stack that is too short throws, which is caught and logged, leaving fileName null
            // and lineNumber 0.
            StackTraceElement e = es[depth];
            fileName = e.getFileName();
            lineNumber = e.getLineNumber();
        } catch (Exception e) {
            Log.e("HMS", "create log error");
        }

        // Creating content last marks the record non-empty; a fresh buffer replaces any earlier
        // text.
        content = new StringBuilder(32);
        return this;
    }

    public <T> LogRecord append(T t) {
        appendRaw(t);
        return this;
    }

    public void dispatch(LogSink logger) {
        if (content != null) {
            logger.write(this);
        }
    }

    public LogRecord appendThrowable(Throwable e) {
        // Puts the stack trace on its own line; a null throwable adds only the newline.
        appendRaw('\n');
        appendRaw(LogRecord.stackTraceToString(e));
        return this;
    }

    public boolean isEmpty() {
        return content == null;
    }

    public LogRecord appendNewLine() {
        return append('\n');
    }

    public String headerString() {
        LogBuilder sb = LogBuilder.create();
        formatHeader(sb);
        return sb.take();
    }

    public String metaString() {
        LogBuilder sb = LogBuilder.create();
        appendMeta(sb);
        return sb.take();
    }

    @Override
    public String toString() {
        LogBuilder sb = LogBuilder.create();
        formatHeader(sb);
        appendMeta(sb);
        return sb.take();
    }
}
