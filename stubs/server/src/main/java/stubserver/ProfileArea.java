// Stand-in for the app's backend (not served here): the endpoints of the profile, search and message jobs: edit profile, followers and following, other users' pages, search, message lists.
// Registered on stubserver.BackendServer; answers are computed from stubserver.Store and the request.
package stubserver;

import static stubserver.Store.num;
import static stubserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ProfileArea {
    /** The message lists (SysMessageContent) and the notice kinds each one shows. */
    private static final String[][] MESSAGE_LISTS = {
            {"/api/v1/message/follows/list.json", "follow"},
            {"/api/v1/message/likes/list.json", "like"},
            {"/api/v1/message/votes/list.json", "vote"},
            {"/api/v1/message/comments/list.json", "comment"},
            {"/api/v1/message/account/gift.json", "gift"},
            {"/api/v1/message/system/list.json", "system"},
            {"/api/v1/message/live/list.json", "live"},
            {"/api/v1/message/redpack/list.json", "fcRedPack"},
            {"/api/v1/message/account/list.json", "dividend", "account"}};
    /** The unread counts of the message poll (UserMsgCount) and the notice kinds each one counts. */
    private static final String[][] UNREAD_COUNTS = {
            {"follows", "follow"}, {"likes", "like"}, {"votes", "vote"}, {"comments", "comment"},
            {"gifts", "gift"}, {"notices", "system"}, {"liveNotices", "live"}, {"fcRedPack", "fcRedPack"},
            {"accounts", "dividend", "account"}};
    private static final Pattern AMOUNT = Pattern.compile("\\d+(\\.\\d+)?");

    private final BackendServer server;
    private final Store store;

    ProfileArea(BackendServer server) {
        this.server = server;
        this.store = server.store;
        server.on("/api/v1/user/update.json", this::update);
        server.on("/api/v1/user/fans.json", req -> people(req, true));
        server.on("/api/v1/user/follows.json", req -> people(req, false));
        server.on("/api/v1/search/query.json", this::searchUsers);
        server.on("/api/v1/video/searchVideo.json", this::searchVideos);
        for (String[] list : MESSAGE_LISTS) {
            List<String> kinds = Arrays.asList(list).subList(1, list.length);
            server.on(list[0], req -> messages(req, kinds));
        }
        // What happened to the seed's users before the server started (seed "profile"."notices"), at its time.
        JsonObject seed = store.seed.has("profile") ? store.seed.getAsJsonObject("profile") : new JsonObject();
        if (seed.has("notices")) {
            for (JsonElement e : seed.getAsJsonArray("notices")) {
                JsonObject n = e.getAsJsonObject();
                store.notice(str(n, "kind"), str(n, "to"), n.has("from") ? str(n, "from") : null,
                        n.has("target") ? str(n, "target") : null, n.has("text") ? str(n, "text") : null, num(n, "time").longValue());
            }
        }
    }

    /**
     * Edit profile (EditProfileActivity): nick, autograph (the signature), sex, birthday (ms), city
     * and avatar (the uploaded picture's address) of the caller. UserContent {success,msg}.
     */
    private JsonElement update(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        String nick = req.param("nick");
        if (nick.isEmpty()) {
            return BackendServer.fail(new JsonObject(), "Nickname cannot be empty");
        }
        if (req.param("autograph").length() > 50) {
            return BackendServer.fail(new JsonObject(), "Signature is too long");
        }
        synchronized (store) {
            for (Store.User other : store.users.values()) {
                if (other != user && nick.equalsIgnoreCase(other.nickName)) {
                    return BackendServer.fail(new JsonObject(), "This nickname is taken");
                }
            }
            user.nickName = nick;
            user.signature = req.param("autograph");
            if (req.params.containsKey("sex")) {
                user.sex = req.param("sex");
            }
            if (req.params.containsKey("city")) {
                user.city = req.param("city");
            }
            if (req.params.containsKey("birthday")) {
                try {
                    user.birthday = Long.parseLong(req.param("birthday"));
                } catch (NumberFormatException e) {
                    return BackendServer.fail(new JsonObject(), "Invalid birthday");
                }
            }
            if (!req.param("avatar").isEmpty()) {
                user.picAddress = req.param("avatar");
            }
        }
        JsonObject o = BackendServer.ok();
        o.addProperty("msg", "");
        return o;
    }

    /**
     * Followers (fans) or followed users of showUid (the caller when none is given), page by page
     * (start, size); isFocus tells whether the caller follows each one. UserContent {users,lastPos}.
     */
    private JsonElement people(BackendServer.Request req, boolean fans) throws BackendServer.Forbidden {
        Store.User viewer = server.currentUser(req, req.param("showUid").isEmpty());
        String showUid = req.param("showUid").isEmpty() ? viewer.uid : req.param("showUid");
        List<Store.User> list = new ArrayList<>();
        synchronized (store) {
            Store.User shown = store.users.get(showUid);
            if (shown == null) {
                return BackendServer.fail(new JsonObject(), "User not found");
            }
            if (fans) {
                for (Store.User u : store.users.values()) {
                    if (u.follows.contains(showUid)) {
                        list.add(u);
                    }
                }
            } else {
                for (String uid : shown.follows) {
                    if (store.users.containsKey(uid)) {
                        list.add(store.users.get(uid));
                    }
                }
            }
        }
        int start = Math.max(0, req.intParam("start", 0));
        int end = Math.min(list.size(), start + size(req));
        JsonArray users = new JsonArray();
        for (int i = start; i < end; i++) {
            users.add(server.publicView(req, list.get(i), viewer));
        }
        JsonObject o = BackendServer.ok();
        o.add("users", users);
        o.addProperty("lastPos", end >= list.size() ? -1 : end);
        return o;
    }

    /** Users search (SearchContent): users whose nickname, signature, uid or room number holds kw. */
    private JsonElement searchUsers(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User viewer = server.currentUser(req, false);
        String kw = req.param("kw").toLowerCase(Locale.ROOT);
        if (kw.isEmpty()) {
            return BackendServer.fail(new JsonObject(), "Please enter a search word");
        }
        List<Store.User> found = matchingUsers(kw);
        int start = Math.max(0, req.intParam("start", 0));
        int end = Math.min(found.size(), start + size(req));
        JsonArray users = new JsonArray();
        for (int i = start; i < end; i++) {
            users.add(server.publicView(req, found.get(i), viewer));
        }
        JsonObject o = BackendServer.ok();
        o.add("userWrappers", users);
        o.add("cards", new JsonArray());
        o.addProperty("lastPos", end >= found.size() ? -1 : end);
        return o;
    }

    /**
     * Video search (SearchContent): video cards whose title holds kw, most played first; with
     * user=1 the first page also carries the matching users (the "all" tab).
     */
    private JsonElement searchVideos(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User viewer = server.currentUser(req, false);
        String kw = req.param("kw").toLowerCase(Locale.ROOT);
        if (kw.isEmpty()) {
            return BackendServer.fail(new JsonObject(), "Please enter a search word");
        }
        List<Store.Video> found = new ArrayList<>();
        synchronized (store) {
            for (Store.Video v : store.videos.values()) {
                if (v.title.toLowerCase(Locale.ROOT).contains(kw)) {
                    found.add(v);
                }
            }
        }
        found.sort(Comparator.comparingLong((Store.Video v) -> v.playCount).reversed());
        int start = Math.max(0, req.intParam("start", 0));
        int end = Math.min(found.size(), start + size(req));
        JsonArray cards = new JsonArray();
        for (int i = start; i < end; i++) {
            JsonObject card = new JsonObject();
            card.addProperty("ct", "video");
            card.add("video", server.videoView(req, found.get(i), viewer));
            cards.add(card);
        }
        JsonArray users = new JsonArray();
        if ("1".equals(req.param("user")) && start == 0) {
            for (Store.User u : matchingUsers(kw)) {
                users.add(server.publicView(req, u, viewer));
            }
        }
        JsonObject o = BackendServer.ok();
        o.add("userWrappers", users);
        o.add("cards", cards);
        o.addProperty("lastPos", end >= found.size() ? -1 : end);
        return o;
    }

    private List<Store.User> matchingUsers(String kw) {
        List<Store.User> found = new ArrayList<>();
        synchronized (store) {
            for (Store.User u : store.users.values()) {
                if (contains(u.nickName, kw) || contains(u.signature, kw) || kw.equals(u.uid)
                        || kw.equals(String.valueOf(u.roomId))) {
                    found.add(u);
                }
            }
        }
        return found;
    }

    /**
     * A message list of the caller (SysMessageContent): the notices of the given kinds, newest
     * first, page by page (start, size). The notices listed count as read from then on.
     */
    private JsonElement messages(BackendServer.Request req, List<String> kinds) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        List<Store.Notice> list = new ArrayList<>();
        synchronized (store) {
            for (Store.Notice n : store.notices) {
                if (user.uid.equals(n.toUid) && kinds.contains(n.kind)) {
                    list.add(0, n);
                }
            }
        }
        int start = Math.max(0, req.intParam("start", 0));
        int end = Math.min(list.size(), start + size(req));
        JsonArray messages = new JsonArray();
        for (int i = start; i < end; i++) {
            Store.Notice n = list.get(i);
            messages.add(message(req, n, user));
            synchronized (store) {
                n.read = true;
            }
        }
        JsonObject o = BackendServer.ok();
        o.add("messages", messages);
        o.addProperty("lastPos", end >= list.size() ? -1 : end);
        return o;
    }

    /** SystemMessage of a notice: who did it (user), the video it is about, a title and a text. */
    private JsonObject message(BackendServer.Request req, Store.Notice n, Store.User viewer) {
        Store.User from;
        Store.Video video;
        synchronized (store) {
            from = n.fromUid == null ? null : store.users.get(n.fromUid);
            video = n.target == null ? null : store.videos.get(n.target);
        }
        String who = from == null ? "" : from.nickName;
        String text = n.text == null ? "" : n.text;
        JsonObject m = new JsonObject();
        m.addProperty("id", String.valueOf(n.id));
        m.addProperty("createTime", String.valueOf(n.time));
        if (from != null) {
            m.add("user", server.publicView(req, from, viewer));
            m.addProperty("icon", req.url(from.picAddress));
        }
        if (video != null) {
            m.add("video", server.videoView(req, video, viewer));
            m.addProperty("imgUrl", req.url(video.imgUrl));
        }
        String title;
        String content = video == null ? text : video.title;
        switch (n.kind) {
            case "follow":
                title = who + " followed you";
                break;
            case "like":
                title = who + " liked your video";
                break;
            case "vote":
                title = who + " voted for your video";
                break;
            case "comment":
                title = who + " commented: " + text;
                break;
            case "gift":
                title = who + " sent you " + text;
                break;
            default:
                title = text;
                content = video == null ? "" : video.title;
                Matcher amount = AMOUNT.matcher(text);
                if (amount.find()) {
                    m.addProperty("red", amount.group());
                }
                break;
        }
        if ("live".equals(n.kind) && n.target != null) {
            m.addProperty("lsid", n.target);
        }
        if ("dividend".equals(n.kind)) {
            m.addProperty("dividendType", "fire");
        }
        m.addProperty("title", title);
        m.addProperty("content", content);
        return m;
    }

    /** The unread counts of the message poll for user: the notices not yet listed, by list. */
    static void unreadCounts(Store store, Store.User user, JsonObject counts) {
        synchronized (store) {
            for (String[] count : UNREAD_COUNTS) {
                List<String> kinds = Arrays.asList(count).subList(1, count.length);
                int n = 0;
                for (Store.Notice notice : store.notices) {
                    if (!notice.read && user.uid.equals(notice.toUid) && kinds.contains(notice.kind)) {
                        n++;
                    }
                }
                counts.addProperty(count[0], n);
            }
        }
    }

    private static int size(BackendServer.Request req) {
        int size = req.intParam("size", 10);
        return size <= 0 ? 10 : size;
    }

    private static boolean contains(String text, String kw) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(kw);
    }
}
