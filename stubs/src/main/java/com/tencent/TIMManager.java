// Stand-in for the Tencent IM SDK (old com.tencent API, not served here): the in-memory IM service.
// Conversations live in this process; sent messages, and messages handed in through receiveMessage,
// reach the registered TIMMessageListeners on the main thread. While the signed-in user is in groups, a
// push connection fetches the messages the IM service (the backend stand-in, at the app's setting
// url_im_api) holds for those groups and receives them.
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {

    /** The SDK in the app's process; a new process (the test host's next app) starts with a new one. */
    public static TIMManager sInstance = new TIMManager();

    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, TIMConversation> conversations = new LinkedHashMap<>();
    /** Conversations removed by deleteConversation, whose local messages are kept. */
    private final Map<String, TIMConversation> removed = new LinkedHashMap<>();
    private volatile String loginUser = "";
    /** The app's context, whose common prefs hold the IM service's address (set by init). */
    private volatile Context context;
    /** The push connection, while it runs. */
    private Thread push;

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
        connect();
    }

    /**
     * Starts the SDK in the app (iLive's initSdk does): the IM service's address is the setting url_im_api
     * of the app's common prefs (waqu_prefs); without it nothing is fetched.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Starts the push connection unless it runs; it ends once the user is signed out or in no group. */
    synchronized void connect() {
        if (push == null && !loginUser.isEmpty()) {
            push = new Thread(this::push, "TIM push");
            push.setDaemon(true);
            push.start();
        }
    }

    /** The push connection: every 100 ms, fetches the messages for each group of the signed-in user. */
    private void push() {
        try {
            while (true) {
                List<String> groups;
                synchronized (this) {
                    groups = loginUser.isEmpty() ? Collections.<String>emptyList() : TIMGroupManager.getInstance().groupsOf(loginUser);
                    if (groups.isEmpty()) {
                        push = null;
                        return;
                    }
                }
                Context app = context;
                String base = app == null ? "" : app.getSharedPreferences("waqu_prefs", Context.MODE_PRIVATE).getString("url_im_api", "");
                for (String group : groups) {
                    if (!base.isEmpty()) {
                        fetch(base, group);
                    }
                }
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            // ended
        } finally {
            synchronized (this) {
                if (push == Thread.currentThread()) {
                    push = null;
                }
            }
        }
    }

    /**
     * Receives what the IM service holds for the group since the user joined it (GET {url_im_api}messages?groupId=
     * &since=, a JSON array of the payloads, each handed out once): each as a group message from the system with the
     * payload in a custom element; {"groupSystem":"delete","opUser":...}, the group deleted, as the group system
     * notice in the system conversation. When the service can't be reached, the next round asks again.
     */
    private void fetch(String base, String group) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(base + "messages?groupId=" + URLEncoder.encode(group, "UTF-8")
                    + "&since=" + TIMGroupManager.getInstance().joinedAt(group)).openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            JSONArray payloads = new JSONArray(body.toString("UTF-8"));
            for (int i = 0; i < payloads.length(); i++) {
                TIMMessage message = new TIMMessage();
                if ("delete".equals(payloads.getJSONObject(i).optString("groupSystem"))) {
                    message.addElement(new TIMGroupSystemElem(TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE, group,
                            payloads.getJSONObject(i).optString("opUser"), null));
                    receiveMessage(TIMConversationType.System, "", "admin", message);
                    continue;
                }
                TIMCustomElem elem = new TIMCustomElem();
                elem.setData(payloads.getJSONObject(i).toString().getBytes(StandardCharsets.UTF_8));
                message.addElement(elem);
                receiveMessage(TIMConversationType.Group, group, "admin", message);
            }
        } catch (IOException | JSONException e) {
            // asked again on the next round, as a push connection reconnects
        }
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
