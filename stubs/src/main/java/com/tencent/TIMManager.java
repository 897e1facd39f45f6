// Stand-in for the Tencent IM SDK (old com.tencent API, not served here): the in-memory IM service.
// Conversations live in this process; sent messages, and messages handed in through receiveMessage,
// reach the registered TIMMessageListeners on the main thread.
package com.tencent;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {

    private static final TIMManager sInstance = new TIMManager();

    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, TIMConversation> conversations = new LinkedHashMap<>();
    /** Conversations removed by deleteConversation, whose local messages are kept. */
    private final Map<String, TIMConversation> removed = new LinkedHashMap<>();
    private volatile String loginUser = "";

    public static TIMManager getInstance() {
        return sInstance;
    }

    /** Runs the callback on the main thread, as the SDK answers. */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static String key(TIMConversationType type, String peer) {
        return type + "/" + peer;
    }

    /** The identifier the signed-in user sends as (set where the app signs in to the IM service). */
    public String getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(String identifier) {
        loginUser = identifier == null ? "" : identifier;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    /** Returns the conversation, creating it (or bringing back one deleted without its messages). */
    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        String k = key(type, peer);
        TIMConversation conversation = conversations.get(k);
        if (conversation == null) {
            conversation = removed.remove(k);
            if (conversation == null) {
                conversation = new TIMConversation(type, peer);
            }
            conversations.put(k, conversation);
        }
        return conversation;
    }

    public synchronized List<TIMConversation> getConversionList() {
        return new ArrayList<>(conversations.values());
    }

    /** Removes the conversation from the list; its local messages come back with getConversation. */
    public synchronized boolean deleteConversation(TIMConversationType type, String peer) {
        TIMConversation conversation = conversations.remove(key(type, peer));
        if (conversation == null) {
            return false;
        }
        removed.put(key(type, peer), conversation);
        return true;
    }

    public synchronized boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        boolean listed = conversations.remove(key(type, peer)) != null;
        return removed.remove(key(type, peer)) != null || listed;
    }

    /**
     * Delivers a message from another user (or a group system notice), as the IM server would: it is
     * stored in the conversation, counts as unread and reaches the listeners on the main thread.
     */
    public void receiveMessage(TIMConversationType type, String peer, String sender, final TIMMessage msg) {
        getConversation(type, peer).add(msg, sender, false);
        post(new Runnable() {
            @Override
            public void run() {
                notifyListeners(msg);
            }
        });
    }

    void notifyListeners(TIMMessage msg) {
        List<TIMMessage> msgs = Collections.singletonList(msg);
        for (TIMMessageListener listener : listeners) {
            if (listener.onNewMessages(msgs)) {
                break;
            }
        }
    }
}
