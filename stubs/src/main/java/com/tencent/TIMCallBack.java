// Stand-in for the Tencent IM SDK (old com.tencent API, not served here): result callback without a value.
package com.tencent;

public interface TIMCallBack {

    void onError(int code, String desc);

    void onSuccess();
}
