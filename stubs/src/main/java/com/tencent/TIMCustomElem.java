// Stand-in for the Tencent IM SDK (old com.tencent API, not served here): custom element with an app-defined payload.
package com.tencent;

public class TIMCustomElem extends TIMElem {

    private byte[] data;

    /** The payload as set by the sender; read back when the message is parsed. */
    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Custom;
    }
}
