// Stand-in for the Tencent IM SDK (old com.tencent API, not served here): message states.
package com.tencent;

public enum TIMMessageStatus {
    Sending,
    SendSucc,
    HasDeleted
}
