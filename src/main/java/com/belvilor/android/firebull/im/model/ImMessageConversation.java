package com.belvilor.android.firebull.im.model;

import com.tencent.TIMElem;
import com.tencent.TIMMessage;

/**
 * One row of the conversation list: the peer (uid, nick, avatar), the latest message with its
 * content element and the app's extension data, and the unread count. Two rows are equal when they
 * are for the same peer; rows sort newest message first.
 */
public class ImMessageConversation implements Comparable<ImMessageConversation> {

    private TIMMessage message;
    private TIMElem timElem;
    private ImExtUserInfo imExtUserInfo;
    private String uid;
    private String nickName;
    private String avatar;
    private String type;
    private long unRead;

    public TIMMessage getMessage() {
        return message;
    }

    public void setMessage(TIMMessage message) {
        this.message = message;
    }

    public void setTimElem(TIMElem timElem) {
        this.timElem = timElem;
    }

    public ImExtUserInfo getImExtUserInfo() {
        return imExtUserInfo;
    }

    public void setImExtUserInfo(ImExtUserInfo imExtUserInfo) {
        this.imExtUserInfo = imExtUserInfo;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNick(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * "c_c2c" for a one-to-one conversation.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getUnRead() {
        return unRead;
    }

    public void setUnRead(long unRead) {
        this.unRead = unRead;
    }

    /**
     * Newer messages first; rows without a message go last.
     */
    @Override
    public int compareTo(ImMessageConversation other) {
        long mine = message == null ? Long.MIN_VALUE : message.timestamp();
        long theirs = other.message == null ? Long.MIN_VALUE : other.message.timestamp();
        return Long.compare(theirs, mine);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImMessageConversation)) {
            return false;
        }
        String otherUid = ((ImMessageConversation) o).uid;
        return uid == null ? otherUid == null : uid.equals(otherUid);
    }

    @Override
    public int hashCode() {
        return uid == null ? 0 : uid.hashCode();
    }
}
