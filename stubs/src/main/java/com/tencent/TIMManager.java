// Stand-in for the Tencent IM SDK (old com.tencent API, not served here): the in-memory IM service.
// Conversations live in this process; messages handed in through receiveMessage reach the registered
// TIMMessageListeners on the main thread. A group message sent goes to the IM service (the backend stand-in, at
// the app's setting url_im_api), which holds it for the group's other members. While the signed-in user is in
// groups, a push connection fetches the messages the IM service holds for those groups and receives them.
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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

    /** The IM service's address: the setting url_im_api of the app's common prefs, "" without it (or before init). */
    private String imService() {
        Context app = context;
        return app == null ? "" : app.getSharedPreferences("waqu_prefs", Context.MODE_PRIVATE).getString("url_im_api", "");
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
                String base = imService();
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
     * &since=&member=, a JSON array of the payloads, each handed out once, none the member sent): each as a group
     * message from the system with the payload in a custom element; {"from":...,"elements":[...]}, a member's
     * message (see send), as that member's group message; {"groupSystem":"delete","opUser":...}, the group deleted,
     * as the group system notice in the system conversation. When the service can't be reached, the next round asks
     * again.
     */
    private void fetch(String base, String group) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(base + "messages?groupId=" + URLEncoder.encode(group, "UTF-8")
                    + "&since=" + TIMGroupManager.getInstance().joinedAt(group) + "&member=" + URLEncoder.encode(loginUser, "UTF-8")).openConnection();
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
                JSONArray elements = payloads.getJSONObject(i).optJSONArray("elements");
                if (elements != null) {
                    for (int k = 0; k < elements.length(); k++) {
                        if (elements.getJSONObject(k).has("text")) {
                            TIMTextElem text = new TIMTextElem();
                            text.setText(elements.getJSONObject(k).getString("text"));
                            message.addElement(text);
                        } else {
                            TIMCustomElem custom = new TIMCustomElem();
                            custom.setData(elements.getJSONObject(k).getString("custom").getBytes(StandardCharsets.UTF_8));
                            message.addElement(custom);
                        }
                    }
                    receiveMessage(TIMConversationType.Group, group, payloads.getJSONObject(i).getString("from"), message);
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

    /**
     * Sends a group message of the signed-in user to the IM service, as the SDK does (POST {url_im_api}send with
     * groupId, from and elements, a JSON array of its text ({"text":...}) and custom ({"custom":...}, the payload
     * as UTF-8) elements), off the main thread; without url_im_api it stays in this process.
     */
    void send(final String group, TIMMessage msg) {
        final JSONArray elements = new JSONArray();
        try {
            for (int i = 0; i < msg.getElementCount(); i++) {
                if (msg.getElement(i) instanceof TIMTextElem) {
                    elements.put(new JSONObject().put("text", ((TIMTextElem) msg.getElement(i)).getText()));
                } else if (msg.getElement(i) instanceof TIMCustomElem) {
                    elements.put(new JSONObject().put("custom", new String(((TIMCustomElem) msg.getElement(i)).getData(), StandardCharsets.UTF_8)));
                }
            }
        } catch (JSONException e) {
            return;
        }
        final String base = imService();
        final String from = loginUser;
        if (base.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(base + "send").openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(("groupId=" + URLEncoder.encode(group, "UTF-8") + "&from=" + URLEncoder.encode(from, "UTF-8")
                                + "&elements=" + URLEncoder.encode(elements.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
                    }
                    connection.getInputStream().close();
                } catch (IOException e) {
                    // not delivered to the other members
                }
            }
        }, "TIM send").start();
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
