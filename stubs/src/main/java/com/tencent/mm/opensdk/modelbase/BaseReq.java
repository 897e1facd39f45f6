// Stand-in for the WeChat OpenSDK (this API level not served here): base of the requests sent to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {

    public String transaction;

    /** The command type of the request. */
    public abstract int getType();
}
