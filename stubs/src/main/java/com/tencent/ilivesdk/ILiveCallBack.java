// Stand-in for the Tencent iLive SDK (not served here): result callback of the room calls.
package com.tencent.ilivesdk;

public interface ILiveCallBack<T> {

    void onSuccess(T data);

    void onError(String module, int errCode, String errMsg);
}
