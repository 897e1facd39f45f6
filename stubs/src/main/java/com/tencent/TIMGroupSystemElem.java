// Stand-in for the Tencent IM SDK (old com.tencent API, not served here): group system notice element,
// which the IM server sends; built here by whoever delivers it (TIMManager.receiveMessage).
package com.tencent;

public class TIMGroupSystemElem extends TIMElem {

    private final TIMGroupSystemElemType subtype;
    private final String groupId;
    private final String opUser;
    private final byte[] userData;

    public TIMGroupSystemElem(TIMGroupSystemElemType subtype, String groupId, String opUser, byte[] userData) {
        this.subtype = subtype;
        this.groupId = groupId;
        this.opUser = opUser;
        this.userData = userData;
    }

    public TIMGroupSystemElemType getSubtype() {
        return subtype;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getOpUser() {
        return opUser;
    }

    /** The custom payload of a TIM_GROUP_SYSTEM_CUSTOM_INFO notice. */
    public byte[] getUserData() {
        return userData;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.GroupSystem;
    }
}
