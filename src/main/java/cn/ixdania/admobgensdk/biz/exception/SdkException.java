/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package cn.ixdania.admobgensdk.biz.exception;

/**
 * Sdk初始化时需要抛给接入方的异常
 */
public class SdkException extends RuntimeException {

    public SdkException(String message) {
        super(message);
    }
}
