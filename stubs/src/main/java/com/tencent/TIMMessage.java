// Stand-in for the Tencent IM SDK (old com.tencent API, not served here): a message of elements, kept in
// memory by TIMConversation.
package com.tencent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class TIMMessage {

    private static final AtomicLong sSeq = new AtomicLong();

    private final List<TIMElem> elements = new ArrayList<>();
    private final String msgId;
    private TIMConversation conversation;
    private String sender;
    private boolean self = true;
    private long timestamp;
    private TIMMessageStatus status = TIMMessageStatus.Sending;

    public TIMMessage() {
        timestamp = System.currentTimeMillis() / 1000;
        msgId = timestamp + "-" + sSeq.incrementAndGet();
        sender = TIMManager.getInstance().getLoginUser();
    }

    /** Returns 0 when added, 1 for a null element. */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elements.add(elem);
        return 0;
    }

    /** Null when there is no element at that index. */
    public TIMElem getElement(int i) {
        return i >= 0 && i < elements.size() ? elements.get(i) : null;
    }

    public int getElementCount() {
        return elements.size();
    }

    /** Null until the message has been sent or received in a conversation. */
    public TIMConversation getConversation() {
        return conversation;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getSender() {
        return sender;
    }

    public boolean isSelf() {
        return self;
    }

    public TIMMessageStatus status() {
        return status;
    }

    /** Seconds since the epoch. */
    public long timestamp() {
        return timestamp;
    }

    void attach(TIMConversation conversation, String sender, boolean self) {
        this.conversation = conversation;
        this.sender = sender;
        this.self = self;
        this.timestamp = System.currentTimeMillis() / 1000;
        this.status = TIMMessageStatus.SendSucc;
    }
}
