/*
 * Wraps a native transition handle and reads its effect id through native code, giving 0 when
 * invalidObject() reports true.
 */
package com.belvilor.wqedit;

public class WaquEditTransition extends WaquEditObject {

    public static native int nativeGetTransFxId(long internalObject);

    public int getTransFxId() {
        if (invalidObject()) {
            return 0;
        }
        return WaquEditTransition.nativeGetTransFxId(m_internalObject);
    }
}
