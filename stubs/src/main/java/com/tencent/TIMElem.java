// Stand-in for the Tencent IM SDK (old com.tencent API, not served here): base of the message elements.
package com.tencent;

public abstract class TIMElem {

    public abstract TIMElemType getType();
}
