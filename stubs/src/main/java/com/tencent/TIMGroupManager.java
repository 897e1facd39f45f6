// Stand-in for the Tencent IM SDK (old com.tencent API, not served here): groups kept in memory. Groups
// made on other devices are not known here, so joining an unknown group id creates it. Creating or joining
// a group starts TIMManager's push connection, which fetches the messages of the signed-in user's groups.
package com.tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TIMGroupManager {

    /** The SDK in the app's process; a new process (the test host's next app) starts with a new one. */
    public static TIMGroupManager sInstance = new TIMGroupManager();

    /** Group id to its members. */
    private final Map<String, Set<String>> groups = new HashMap<>();
    /** Group id to when the signed-in user last created or joined it (ms). */
    private final Map<String, Long> joined = new HashMap<>();
    private int seq;

    public static TIMGroupManager getInstance() {
        return sInstance;
    }

    private static void answer(final TIMCallBack callBack, final int code, final String desc) {
        if (callBack == null) {
            return;
        }
        TIMManager.post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    callBack.onSuccess();
                } else {
                    callBack.onError(code, desc);
                }
            }
        });
    }

    private static String self() {
        return TIMManager.getInstance().getLoginUser();
    }

    /** Creates an AV chat room named name, with the signed-in user in it, and answers its new group id. */
    public void createAVChatroomGroup(String name, final TIMValueCallBack<String> callBack) {
        final String groupId;
        synchronized (this) {
            groupId = "@TGS#" + System.currentTimeMillis() + "_" + (++seq);
            Set<String> members = new HashSet<>();
            members.add(self());
            groups.put(groupId, members);
            joined.put(groupId, System.currentTimeMillis());
        }
        TIMManager.getInstance().connect();
        if (callBack != null) {
            TIMManager.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(groupId);
                }
            });
        }
    }

    /** Error 10013 when already a member, 10015 for an empty group id. */
    public void applyJoinGroup(String groupId, String reason, TIMCallBack callBack) {
        if (groupId == null || groupId.isEmpty()) {
            answer(callBack, 10015, "invalid group id");
            return;
        }
        boolean added;
        synchronized (this) {
            Set<String> members = groups.get(groupId);
            if (members == null) {
                members = new HashSet<>();
                groups.put(groupId, members);
            }
            added = members.add(self());
            if (added) {
                joined.put(groupId, System.currentTimeMillis());
            }
        }
        TIMManager.getInstance().connect();
        answer(callBack, added ? 0 : 10013, added ? "" : "already group member");
    }

    /** Error 10010 for an unknown group, 10007 when not a member. */
    public void quitGroup(String groupId, TIMCallBack callBack) {
        int code;
        synchronized (this) {
            Set<String> members = groups.get(groupId);
            code = members == null ? 10010 : members.remove(self()) ? 0 : 10007;
        }
        answer(callBack, code, code == 10010 ? "group not found" : code == 10007 ? "not group member" : "");
    }

    /** The groups the user is in. */
    synchronized List<String> groupsOf(String user) {
        List<String> in = new ArrayList<>();
        for (Map.Entry<String, Set<String>> group : groups.entrySet()) {
            if (group.getValue().contains(user)) {
                in.add(group.getKey());
            }
        }
        return in;
    }

    /** When the signed-in user last created or joined the group (ms), 0 if never. */
    synchronized long joinedAt(String groupId) {
        Long at = joined.get(groupId);
        return at == null ? 0 : at;
    }

    /** Error 10010 for an unknown group. */
    public void deleteGroup(String groupId, TIMCallBack callBack) {
        boolean deleted;
        synchronized (this) {
            deleted = groups.remove(groupId) != null;
        }
        answer(callBack, deleted ? 0 : 10010, deleted ? "" : "group not found");
    }
}
