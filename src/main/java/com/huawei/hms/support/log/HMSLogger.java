/*
 * Static front for one shared LogPrinter. init sets the log file name and level, then builds the
 * printer with file output. Every logging and level-check method does nothing or returns false
 * until init has set the shared logger. Messages go to the printer unchanged, with their tag.
 */
package com.huawei.hms.support.log;

public abstract class HMSLogger {
    public static LogPrinter logger;

    public static void init(String appVersion, LogLevel level, String packageName) {
        // The file name is the app version and package name joined directly, plus ".log"; it and
        // the level are set on LogPrinter before the printer is built.
        LogPrinter.setFileName(appVersion + packageName + ".log");
        LogPrinter.setLevel(level);
        logger = new LogPrinterBuilder(packageName).setFileOutput(true).build();
    }
    
    public static void debug(String tag, String msg) {
        if (isInitialized()) {
            logger.debug(tag, msg);
        }
    }
    

    public static void debugWithThrowable(String tag, String msg, Throwable ex) {
        if (isInitialized()) {
            logger.debug(tag, msg, ex);
        }
    }

    public static boolean isDebugEnabled() {
        return isInitialized() && logger.isEnabled(LogLevel.DEBUG);
    }

    public static void info(String tag, String msg) {
        if (isInitialized()) {
            logger.info(tag, msg);
        }
    }

    public static boolean isInfoEnabled() {
        return isInitialized() && logger.isEnabled(LogLevel.INFO);
    }

    public static void warn(String tag, String msg) {
        if (isInitialized()) {
            logger.warn(tag, msg);
        }
    }

    public static boolean isWarnEnabled() {
        return isInitialized() && logger.isEnabled(LogLevel.WARN);
    }

    public static void error(String tag, String msg) {
        if (isInitialized()) {
            logger.error(tag, msg);
        }
    }

    public static boolean isErrorEnabled() {
        return isInitialized() && logger.isEnabled(LogLevel.ERROR);
    }

    public static boolean isInitialized() {
        return logger != null;
    }
}
