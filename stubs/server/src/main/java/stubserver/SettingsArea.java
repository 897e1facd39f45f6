// Stand-in for the app's backend (not served here): the endpoints of the settings, feedback, update and web jobs: notification switches, invite codes, feedback sessions.
// Registered on stubserver.BackendServer; answers are computed from stubserver.Store and the request.
// Files: the APKs under static/apk/ (the app's releases, the games of the game page) and the game page
// (static/game/index.html, the app config's ad_xiqu_url) are built from the seed's "settings" key; the
// pages About and the invite banner open (static/firebull/) are in the resources; the other pages the
// app opens there are made by page(), from PAGES or, given their subject, from the state (the level
// page here, a room's and a PK's in LiveArea, a good's in EarnArea), as are the pages the share links
// lead to (static/share/: an inviter's here, a video's in VideoArea, a room's in LiveArea).
package stubserver;

import static stubserver.Store.array;
import static stubserver.Store.object;
import static stubserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class SettingsArea {
    /** The notification switches (SettingsNotifyContent), as SettingNotifyActivity sends them. */
    private static final String[] NOTIFY_TYPES = {"subscribe", "follow", "comment", "gift", "vote"};
    /** FbMessage.owner of the user's own messages and of the support's replies. */
    private static final int OWNER_USER = 1;
    private static final int OWNER_SUPPORT = 2;
    /**
     * The pages under static/firebull/ the app opens that show only what they are: their path,
     * the title the screen that opens them gives, and a line on what they are.
     */
    private static final String[][] PAGES = {
            {"agree.html", "Community rules", "Post only what you may share, be kind in comments and live rooms, and report what breaks these rules."},
            {"appeal.html", "Appeal", "If your account or a video was restricted by mistake, tell us through Feedback with your room number."},
            {"pay/agreement.html", "Recharge agreement", "Fire tickets you buy are for gifts and features in the app; they are not refunded or paid out."},
            {"activity/20191030/guardianRules.html", "Guard rule", "A room's guard is the viewer with the highest bid in fire tickets, each bid 10 over the last; the guard's name shows in the room."},
            {"pk/pkRule.html", "PK rules", "Two hosts on air play a five-minute round; the room that takes more fire tickets meanwhile wins."},
            {"live/vipRule.html", "Verification rules", "Verified accounts show a badge: send your real name and ID card photos, front and back, and we check them."},
            {"app/talent.html", "Talent verification", "Talents are creators known for their videos: apply with your works and we review them."},
            {"app/ore-guide.html", "How ore works", "Your activity produces diamonds to collect on the bull-coin page; ore and bound ore are held in your wallet, and ore is traded at the market."},
            {"app/oreTeam/oreTeam.html", "Ore team", "Your team is the friends you invited: the more of them are active each day, the higher its activity and level."},
            {"app/firebull-bazaar/firebull-bazaar.html", "Market", "Trade your ore for crystals and hot cards at the market's rates."},
            {"acc-active.html", "Get diamonds", "Do what this task asks, then claim its diamonds in the task center."},
            {"guide-fire.html", "How to earn", "Watch videos, sign in and share: each brings a diamond of its kind in the next batch on the bull-coin page."},
            {"app/auction.html", "Auction rule", "Bid FC for a red envelope; the highest bids win it when the auction ends, the others are refunded."},
            {"activity/FCexchange/FCExchange.html", "火晶兑换", "Exchange your diamonds (FC) for fire tickets in the wallet."},
            {"app/firebull-mall/firebull-mall.html", "Discover", "Goods picked by creators, with the coupons and commissions of their shop windows."},
            {"activity/20190912/officialAnnouncement.html", "公告", "Official announcements of the app: new features, events and rule changes."},
    };

    private final BackendServer server;
    private final Store store;
    private final JsonObject settings;

    /** Each user's switches that differ from the seed's defaults, by uid. */
    private final Map<String, JsonObject> notify = new HashMap<>();
    /** Feedback sessions by sessId, oldest first. */
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private long nextMessageId = 1;

    /** A feedback conversation of one sender (a uid, or "sid:" and the device's sid when anonymous). */
    private static class Session {
        final long messageId;
        final String sessId;
        final String owner;
        final int type;
        final List<Message> messages = new ArrayList<>();

        Session(long messageId, String owner, int type) {
            this.messageId = messageId;
            this.sessId = "fb" + messageId;
            this.owner = owner;
            this.type = type;
        }
    }

    private static class Message {
        final int owner;
        final String text;
        final long time;
        boolean read;

        Message(int owner, String text, long time) {
            this.owner = owner;
            this.text = text;
            this.time = time;
            this.read = owner == OWNER_USER;
        }
    }

    SettingsArea(BackendServer server) {
        this.server = server;
        this.store = server.store;
        settings = store.seed.has("settings") ? store.seed.getAsJsonObject("settings") : new JsonObject();
        JsonObject feedback = object(settings, "feedback");
        if (feedback.has("sessions")) {
            for (JsonElement e : feedback.getAsJsonArray("sessions")) {
                JsonObject o = e.getAsJsonObject();
                Session s = newSession(o.get("uid").getAsString(), o.has("type") ? o.get("type").getAsInt() : 0);
                for (JsonElement m : o.getAsJsonArray("messages")) {
                    JsonObject mo = m.getAsJsonObject();
                    s.messages.add(new Message(mo.get("owner").getAsInt(), mo.get("message").getAsString(), mo.get("time").getAsLong()));
                }
            }
        }
        server.on("/api/v1/user/getNotifySetting.json", this::getNotifySetting);
        server.on("/api/v1/user/updateNotifySetting.json", this::updateNotifySetting);
        server.on("/api/v1/user/checkInvitationCode.json", req -> invitationCode(req, false));
        server.on("/api/v1/user/bindingInvitationCode.json", req -> invitationCode(req, true));
        server.on("/lm.json", this::feedbackSessions);
        server.on("/fetch_new_count.json", this::feedbackCount);
        server.on("/send.json", this::feedbackSend);
        server.on("/user_msg.json", this::feedbackMessages);
        server.onRaw("/static/game/index.html", req -> new BackendServer.Raw("text/html; charset=utf-8", gamePage(req)));
        for (String page : new String[]{"/static/firebull/agreement.html", "/static/firebull/privacy.html"}) {
            server.onRaw(page, req -> new BackendServer.Raw("text/html; charset=utf-8", BackendServer.resource(page)));
        }
        server.onRaw("/static/firebull/invite-share.html", this::invitePage);
        server.onRaw("/static/share/invite.html", this::inviterPage);
        for (String[] page : PAGES) {
            server.onRaw("/static/firebull/" + page[0], req -> page(page[1], page[2], ""));
        }
        server.onRaw("/static/firebull/level/myLevel.html", this::levelPage);
        server.onRaw("/static/firebull/app/spree.html", req -> page("Newcomer gift", "Fire tickets for new users, once: take them to your wallet.",
                "<button onclick=\"waqubridge.getNewBag()\">Take</button>"));
        server.onRaw("/static/firebull/app/tab-jumper/tab-jumper.html", req -> page(str(store.appConfig, "tab3_title"), str(store.appConfig, req.param("target") + "_content"),
                "<p><a href=\"" + esc(req.url(str(store.appConfig, req.param("target") + "_url"))) + "\">Open</a></p>"));
        if (store.appRelease.has("downloadUrl")) {
            server.onRaw("/" + store.appRelease.get("downloadUrl").getAsString(), req -> apk(store.appRelease.has("packageName") ? store.appRelease.get("packageName").getAsString() : "",
                            store.appRelease.get("remoteVersionCode").getAsInt(), store.appRelease.get("description").getAsString()));
        }
        for (JsonElement e : array(settings, "games")) {
            JsonObject game = e.getAsJsonObject();
            server.onRaw("/" + game.get("apk").getAsString(), req -> apk(game.get("package").getAsString(), game.get("versionCode").getAsInt(), game.get("name").getAsString()));
        }
    }

    // ------------------------------------------------------------------ notification switches

    /** SettingsNotifyContent: the caller's switches (the seed's defaults until changed). */
    private JsonElement getNotifySetting(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        JsonObject o = BackendServer.ok();
        synchronized (store) {
            JsonObject own = notify.get(user.uid);
            for (String type : NOTIFY_TYPES) {
                JsonObject from = own != null && own.has(type) ? own : object(settings, "notify");
                o.addProperty(type, !from.has(type) || from.get(type).getAsBoolean());
            }
        }
        return o;
    }

    /** ResultInfoContent: sets the switches named in the request ("true" or "false"). */
    private JsonElement updateNotifySetting(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        Map<String, Boolean> changes = new LinkedHashMap<>();
        for (String type : NOTIFY_TYPES) {
            String value = req.param(type);
            if (value.equals("true") || value.equals("false")) {
                changes.put(type, Boolean.valueOf(value));
            } else if (!value.isEmpty()) {
                return BackendServer.fail(new JsonObject(), "Invalid value for " + type);
            }
        }
        if (changes.isEmpty()) {
            return BackendServer.fail(new JsonObject(), "No setting given");
        }
        synchronized (store) {
            JsonObject own = notify.computeIfAbsent(user.uid, k -> new JsonObject());
            for (Map.Entry<String, Boolean> change : changes.entrySet()) {
                own.addProperty(change.getKey(), change.getValue());
            }
        }
        return BackendServer.ok();
    }

    // ------------------------------------------------------------------ invitation codes

    /**
     * ResultInfoContent: whether invitationCode (an inviter's room number) can be bound by the
     * caller; with bind, binds it and leaves the inviter a notice. One code per account, never
     * one's own.
     */
    private JsonElement invitationCode(BackendServer.Request req, boolean bind) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        String code = req.param("invitationCode");
        if (code.isEmpty()) {
            return BackendServer.fail(new JsonObject(), "Please enter an invitation code");
        }
        synchronized (store) {
            Store.User inviter = store.userByRoomId(code);
            if (inviter == null) {
                return BackendServer.fail(new JsonObject(), "Invalid invitation code");
            }
            if (inviter.uid.equals(user.uid)) {
                return BackendServer.fail(new JsonObject(), "You cannot bind your own invitation code");
            }
            if (user.invitedBy != null) {
                return BackendServer.fail(new JsonObject(), "An invitation code is already bound");
            }
            if (bind) {
                user.invitedBy = inviter.uid;
                store.notice("system", inviter.uid, user.uid, null, user.nickName + " bound your invitation code");
            }
        }
        JsonObject o = BackendServer.ok();
        o.addProperty("msg", "");
        return o;
    }

    // ------------------------------------------------------------------ feedback (the feedback host)

    /** The sender of a feedback request: the signed-in user, else the uid or device sid it names. */
    private String sender(BackendServer.Request req, Map<String, String> form) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, false);
        if (user != null) {
            return user.uid;
        }
        String uid = form.containsKey("uid") ? form.get("uid").trim() : "";
        if (!uid.isEmpty()) {
            return uid;
        }
        String sid = form.containsKey("sid") ? form.get("sid").trim() : "";
        return sid.isEmpty() ? null : "sid:" + sid;
    }

    private Session newSession(String owner, int type) {
        Session s = new Session(nextMessageId++, owner, type);
        sessions.put(s.sessId, s);
        return s;
    }

    /** FbMessageSessionContent: the sender's sessions, newest activity last, with unread replies. */
    private JsonElement feedbackSessions(BackendServer.Request req) throws BackendServer.Forbidden {
        String owner = sender(req, req.params);
        JsonArray datas = new JsonArray();
        synchronized (store) {
            List<Session> own = new ArrayList<>();
            for (Session s : sessions.values()) {
                if (s.owner.equals(owner) && !s.messages.isEmpty()) {
                    own.add(s);
                }
            }
            own.sort((a, b) -> Long.compare(last(a).time, last(b).time));
            for (Session s : own) {
                JsonObject o = new JsonObject();
                o.addProperty("messageId", s.messageId);
                o.addProperty("sessId", s.sessId);
                o.addProperty("type", s.type);
                o.addProperty("title", s.messages.get(0).text);
                o.addProperty("message", last(s).text);
                o.addProperty("newCount", unread(s));
                o.addProperty("createTime", last(s).time);
                datas.add(o);
            }
        }
        return page(datas);
    }

    /** {count, appPreset, videoPreset}: the sender's unread replies; the presets when fetchPreset is asked. */
    private JsonElement feedbackCount(BackendServer.Request req) throws BackendServer.Forbidden {
        String owner = sender(req, req.params);
        int count = 0;
        synchronized (store) {
            for (Session s : sessions.values()) {
                if (s.owner.equals(owner)) {
                    count += unread(s);
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("count", count);
        if ("1".equals(req.param("fetchPreset"))) {
            JsonObject feedback = object(settings, "feedback");
            o.add("appPreset", array(feedback, "appPreset").deepCopy());
            o.add("videoPreset", array(feedback, "videoPreset").deepCopy());
        }
        return o;
    }

    /**
     * A feedback message (multipart): info is kept in the session sessId of the sender, or in a
     * new session when none is named. Answers the session (no "status" key: the app's multipart
     * wrapper reads one as an error code).
     */
    private JsonElement feedbackSend(BackendServer.Request req) throws BackendServer.Forbidden {
        Map<String, String> form = new HashMap<>(req.params);
        try {
            form.putAll(multipart(req));
        } catch (IOException e) {
            return BackendServer.fail(new JsonObject(), "Unreadable form");
        }
        String owner = sender(req, form);
        String info = form.containsKey("info") ? form.get("info").trim() : "";
        String sessId = form.containsKey("sessId") ? form.get("sessId").trim() : "";
        if (owner == null) {
            return BackendServer.fail(new JsonObject(), "Unknown sender");
        }
        if (info.isEmpty()) {
            return BackendServer.fail(new JsonObject(), "Please write your feedback");
        }
        if (info.length() > 500) {
            return BackendServer.fail(new JsonObject(), "Feedback too long");
        }
        Session s;
        synchronized (store) {
            if (sessId.isEmpty()) {
                s = newSession(owner, 0);
            } else {
                s = sessions.get(sessId);
                if (s == null || !s.owner.equals(owner)) {
                    return BackendServer.fail(new JsonObject(), "No such feedback session");
                }
            }
            s.messages.add(new Message(OWNER_USER, info, System.currentTimeMillis()));
        }
        JsonObject o = BackendServer.ok();
        o.addProperty("sessId", s.sessId);
        o.addProperty("messageId", s.messageId);
        return o;
    }

    /** FbMessageContent: the messages of the sender's session sessId, oldest first; its replies are read now. */
    private JsonElement feedbackMessages(BackendServer.Request req) throws BackendServer.Forbidden {
        String owner = sender(req, req.params);
        JsonArray datas = new JsonArray();
        synchronized (store) {
            Session s = sessions.get(req.param("sessId"));
            if (s == null || !s.owner.equals(owner) || !String.valueOf(s.messageId).equals(req.param("messageId"))) {
                return BackendServer.fail(page(datas), "No such feedback session");
            }
            for (Message m : s.messages) {
                JsonObject o = new JsonObject();
                o.addProperty("message", m.text);
                o.addProperty("owner", m.owner);
                o.addProperty("createTime", m.time);
                datas.add(o);
                m.read = true;
            }
        }
        return page(datas);
    }

    private static Message last(Session s) {
        return s.messages.get(s.messages.size() - 1);
    }

    private static int unread(Session s) {
        int n = 0;
        for (Message m : s.messages) {
            if (!m.read) {
                n++;
            }
        }
        return n;
    }

    private static JsonObject page(JsonArray datas) {
        JsonObject o = BackendServer.ok();
        o.addProperty("totalPage", 1);
        o.addProperty("currentPage", 1);
        o.addProperty("hasMore", 0);
        o.add("datas", datas);
        return o;
    }

    /** The text parts of a multipart/form-data body. */
    private static Map<String, String> multipart(BackendServer.Request req) throws IOException {
        Map<String, String> parts = new HashMap<>();
        String type = req.exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0 || !type.startsWith("multipart/form-data")) {
            return parts;
        }
        String boundary = "--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        String body = new String(readAll(req.exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (split < 0 || nameAt < 0 || nameAt > split || part.substring(0, split).contains("filename=")) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(split + 4);
            parts.put(name, value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return parts;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ files

    /**
     * The game page (ThirdWebViewActivity, JS interface "android"): the seed's games, each with
     * the bridge calls the page makes (CheckInstall, InstallAPP with its APK here, OpenAPP, Browser)
     * and the callbacks the app calls back (CheckInstall_Return, setProgress).
     */
    private byte[] gamePage(BackendServer.Request req) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"webview-title\" content=\"Games\"><title>Games</title><script>"
                + "function CheckInstall_Return(installed){document.getElementById('state').textContent=installed=='1'?'installed':'not installed';}"
                + "function setProgress(pkg,percent){document.getElementById('state').textContent=pkg+' '+percent+'%';}"
                + "</script></head><body><h1>Games</h1><p id=\"state\"></p><ul>");
        for (JsonElement e : array(settings, "games")) {
            JsonObject game = e.getAsJsonObject();
            String pkg = game.get("package").getAsString();
            html.append("<li data-package=\"").append(pkg).append("\">").append(game.get("name").getAsString())
                    .append(" <button onclick=\"android.CheckInstall('").append(pkg).append("')\">Check</button>")
                    .append(" <button onclick=\"android.InstallAPP('").append(req.url(game.get("apk").getAsString())).append("')\">Install</button>")
                    .append(" <button onclick=\"android.OpenAPP('").append(pkg).append("')\">Open</button>")
                    .append(" <button onclick=\"android.Browser('").append(req.url(game.get("page").getAsString())).append("')\">Website</button></li>");
        }
        html.append("</ul><p>Player ").append(req.param("appsign").replace("&", "&amp;").replace("<", "&lt;")).append("</p></body></html>");
        return html.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A page of the stand-in: its title (also the web view's), a line on what it is, then body (HTML). */
    static BackendServer.Raw page(String title, String line, String body) {
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"webview-title\" content=\"" + esc(title)
                + "\"><title>" + esc(title) + "</title></head>\n<body><h1>" + esc(title) + "</h1>\n<p>" + esc(line) + "</p>\n" + body + "</body></html>";
        return new BackendServer.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The level page (?uid=, which the web view adds): the user's level. */
    private BackendServer.Raw levelPage(BackendServer.Request req) {
        Store.User user;
        synchronized (store) {
            user = store.users.get(req.param("uid"));
        }
        return user == null ? null : page("My level", "Your level rises with what you do in the app: watching, sharing, gifts and lives.",
                "<p>" + esc(user.nickName) + ": level <b id=\"level\">" + user.userLevel + "</b></p>");
    }

    /** The invite page of a room (?roomId=, the inviter's room number, their invitation code): its user's name and code; none for a room no one holds. */
    private BackendServer.Raw invitePage(BackendServer.Request req) {
        Store.User user = store.userByRoomId(req.param("roomId"));
        if (user == null) {
            return null;
        }
        String html = new String(BackendServer.resource(req.path), StandardCharsets.UTF_8)
                .replace("{nickName}", esc(user.nickName)).replace("{roomId}", String.valueOf(user.roomId));
        return new BackendServer.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The page an invite share links to (?uid=, the inviter, whom the app names in the link): their invitation code. */
    private BackendServer.Raw inviterPage(BackendServer.Request req) {
        Store.User inviter;
        synchronized (store) {
            inviter = store.users.get(req.param("uid"));
        }
        return inviter == null ? null : page("Invite friends", inviter.nickName + " invites you: sign up with this invitation code and bring them a share of your diamonds.",
                "<p>Invitation code: <b id=\"room\">" + inviter.roomId + "</b></p>\n");
    }

    /** An APK-shaped archive naming the package and version it stands for (no code to install). */
    private static BackendServer.Raw apk(String packageName, int versionCode, String label) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
                zip.write(("Manifest-Version: 1.0\r\nPackage: " + packageName + "\r\nVersion-Code: " + versionCode
                        + "\r\nLabel: " + label + "\r\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return new BackendServer.Raw("application/vnd.android.package-archive", out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
