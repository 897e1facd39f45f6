// Stand-in for the Baidu Mobads SDK (not served here): why a native request failed.
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
    LOAD_AD_FAILED
}
