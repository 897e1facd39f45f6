// Stand-in for the Tencent IM SDK (old com.tencent API, not served here): one conversation with its
// messages and unread count, held in memory; a group message sent also goes to the IM service.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {

    private final TIMConversationType type;
    private final String peer;
    /** Oldest first. */
    private final List<TIMMessage> messages = new ArrayList<>();
    private long unread;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    /** Messages received from others since the last setReadMessage. */
    public synchronized long getUnreadMessageNum() {
        return unread;
    }

    public synchronized void setReadMessage() {
        unread = 0;
    }

    /**
     * Stores the message as sent by the signed-in user, sends a group message to the IM service for the
     * group's other members (TIMManager.send), and answers onSuccess on the main thread. As in the SDK,
     * the sender's own listeners get no copy (onNewMessages carries messages from others).
     */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> callBack) {
        if (msg == null || msg.getElementCount() == 0) {
            if (callBack != null) {
                TIMManager.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onError(6017, "invalid message: no element");
                    }
                });
            }
            return;
        }
        add(msg, TIMManager.getInstance().getLoginUser(), true);
        if (type == TIMConversationType.Group) {
            TIMManager.getInstance().send(peer, msg);
        }
        TIMManager.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onSuccess(msg);
                }
            }
        });
    }

    /**
     * Answers with up to count messages, newest first, older than lastMsg (or from the newest when it is
     * null).
     */
    public void getMessage(int count, TIMMessage lastMsg, final TIMValueCallBack<List<TIMMessage>> callBack) {
        final List<TIMMessage> result = new ArrayList<>();
        synchronized (this) {
            int from = lastMsg == null ? messages.size() - 1 : messages.indexOf(lastMsg) - 1;
            for (int i = from; i >= 0 && result.size() < count; i--) {
                result.add(messages.get(i));
            }
        }
        if (callBack != null) {
            TIMManager.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(result);
                }
            });
        }
    }

    synchronized void add(TIMMessage msg, String sender, boolean self) {
        msg.attach(this, sender, self);
        messages.add(msg);
        if (!self) {
            unread++;
        }
    }
}
