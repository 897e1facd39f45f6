// Stand-in for the WeChat OpenSDK (this API level not served here): base of the responses WeChat hands back.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    /** The command type of the request this answers. */
    public abstract int getType();
}
