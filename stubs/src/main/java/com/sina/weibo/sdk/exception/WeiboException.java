// Stand-in for the Sina Weibo SDK (old auth API, not served here): error of an auth or API call.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException() {
        super();
    }

    public WeiboException(String message) {
        super(message);
    }
}
