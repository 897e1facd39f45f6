// Stand-in for the app's backend (not served here): what reaches the anchors' rooms during a PK, and a room's
// new guard. LiveArea answers the PK endpoints (live/session/pk*.json), the gifts and the guard bids; the rooms
// learn of the other anchor's moves and of the PK's scores from TIM group messages (ImExtUserInfo type "pk"
// with pkWrapper), and of a new guard from one of type "protect_anchor" (with guardWrapper), which the IM
// service would deliver. This area follows each such call LiveArea accepts and keeps those messages by the TIM
// group of each room concerned, with those LiveArea sends itself (LiveArea.group: gifts, flames, danmaku, shares,
// viewers entering and the room's red packets still to grab, mutes, kicks, and a group system notice when a live
// ends and its group is deleted) and the group messages the members' TIM sends (/im/send);
// /im/messages?groupId= (the IM service, which the TIM stand-in's push connection asks at the app's setting
// url_im_api) hands them out once, a member's own messages left out.
// Registered on stubserver.BackendServer after LiveArea; answers are computed from stubserver.Store and the request.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class LivePkArea {
    private final BackendServer server;
    private final Store store;
    private final LiveArea live;
    private final JsonObject seed;

    /** A PK as the rooms see it: who invited whom, from which rooms, and its last state. */
    static class Pk {
        String anchorUid;
        String anchorLsid;
        String invitedUid;
        String invitedLsid;
        String status;
        long start;
        /** The tickets each room took in the PK (LiveArea's room info), and who took more ("" a draw). */
        long anchorTickets;
        long invitedTickets;
        String winnerUid;
        /** Who gave to each room in the PK (LiveArea's room info), most first. */
        JsonArray anchorTopUsers = new JsonArray();
        JsonArray invitedTopUsers = new JsonArray();
    }

    /** The PK each anchor is in (or was invited to), by uid. */
    private final Map<String, Pk> pks = new LinkedHashMap<>();
    /** TIM group messages not yet delivered, with the time each was sent, by the group of the room that gets them. */
    private final Map<String, List<Map.Entry<Long, JsonObject>>> messages = new LinkedHashMap<>();

    LivePkArea(BackendServer server, LiveArea live) {
        this.server = server;
        this.store = server.store;
        this.live = live;
        this.seed = store.seed.has("livePk") ? store.seed.getAsJsonObject("livePk") : new JsonObject();
        follow("/api/v1/live/session/pkInvited.json", this::invited);
        follow("/api/v1/live/session/invitedAcceptPk.json", (req, user) -> answered(req, user, true));
        follow("/api/v1/live/session/pkRefused.json", (req, user) -> answered(req, user, false));
        follow("/api/v1/live/session/pkRandom.json", this::matched);
        follow("/api/v1/live/session/pkCancel.json", (req, user) -> stopped(req, user, "pkCancel"));
        follow("/api/v1/live/session/pkEnd.json", (req, user) -> stopped(req, user, "pkEnd"));
        follow("/api/v1/live/session/pkAgainReady.json", (req, user) -> again(req, user, "pkReady", user.nickName + " is ready for another round"));
        follow("/api/v1/live/session/pkAgain.json", (req, user) -> again(req, user, "pkAgain", "The PK begins again"));
        follow("/api/v1/live/gift/giveTicketNew.json", (req, user) -> took(req));
        follow("/api/v1/live/gift/sendDanmu.json", (req, user) -> took(req));
        follow("/api/v1/live/guard/haveGuard.json", (req, user) -> {
            guarded(req, user);
            took(req);
        });
        BackendServer.Handler end = server.handler("/api/v1/live/session/pkEnd.json");
        if (end != null) {
            // The scores and the winner as the PK ends, before LiveArea closes it.
            server.on("/api/v1/live/session/pkEnd.json", req -> {
                Pk pk;
                synchronized (this) {
                    pk = pks.get(server.currentUser(req, true).uid);
                }
                if (pk != null && scores(req, pk)) {
                    synchronized (this) {
                        pk.winnerUid = pk.anchorTickets == pk.invitedTickets ? "" : pk.anchorTickets > pk.invitedTickets ? pk.anchorUid : pk.invitedUid;
                    }
                }
                return end.answer(req);
            });
        }
        server.on("/im/messages", this::deliver);
        server.on("/im/send", this::received);
        live.group = (groupId, m) -> {
            synchronized (this) {
                send(groupId, m);
            }
        };
    }

    /** What follows a call that LiveArea accepted. */
    interface Move {
        void made(BackendServer.Request req, Store.User user) throws BackendServer.Forbidden;
    }

    /** Answers path as LiveArea does; when it succeeds, the move is passed on to the rooms. */
    private void follow(String path, Move move) {
        BackendServer.Handler answer = server.handler(path);
        if (answer == null) {
            return;
        }
        server.on(path, req -> {
            JsonElement o = answer.answer(req);
            if (o != null && o.isJsonObject() && o.getAsJsonObject().has("success") && o.getAsJsonObject().get("success").getAsBoolean()) {
                move.made(req, server.currentUser(req, true));
            }
            return o;
        });
    }

    /** The invited anchor's room is asked (ByPKView). */
    private void invited(BackendServer.Request req, Store.User user) throws BackendServer.Forbidden {
        Pk pk = new Pk();
        pk.anchorUid = user.uid;
        pk.anchorLsid = req.param("lsid");
        pk.invitedUid = req.param("invitedUid");
        pk.invitedLsid = lsidOf(req, pk.invitedUid);
        pk.status = "pkInvited";
        synchronized (this) {
            pks.put(pk.anchorUid, pk);
            pks.put(pk.invitedUid, pk);
            post(req, pk, pk.invitedUid, user.nickName + " invites " + store.users.get(pk.invitedUid).nickName + " to a PK");
        }
    }

    /**
     * The invited anchor answers: an accept tells the inviter (pkAccept, who then links the rooms)
     * and starts the PK in both rooms (pkMatch); a refusal tells the inviter.
     */
    private void answered(BackendServer.Request req, Store.User user, boolean accept) {
        synchronized (this) {
            Pk pk = pks.get(user.uid);
            if (pk == null || !user.uid.equals(pk.invitedUid)) {
                return;
            }
            if (accept) {
                begin(req, pk, user.nickName + " takes on " + store.users.get(pk.anchorUid).nickName + "'s PK");
            } else {
                pk.status = "pkRefused";
                post(req, pk, pk.anchorUid, user.nickName + " turned down " + store.users.get(pk.anchorUid).nickName + "'s PK");
                pks.remove(pk.anchorUid);
                pks.remove(pk.invitedUid);
            }
        }
    }

    /**
     * The PK starts: the inviter is told (pkAccept, who then links the rooms) and both rooms see it begin
     * (pkMatch).
     */
    private void begin(BackendServer.Request req, Pk pk, String text) {
        pk.start = System.currentTimeMillis();
        pk.status = "pkAccept";
        post(req, pk, pk.anchorUid, text);
        pk.status = "pkMatch";
        post(req, pk, pk.anchorUid, "The PK begins");
        post(req, pk, pk.invitedUid, "The PK begins");
    }

    /** A random PK: when LiveArea matched the caller with a waiting host, it starts as an accepted invitation does. */
    private void matched(BackendServer.Request req, Store.User user) throws BackendServer.Forbidden {
        JsonObject o = ask(req, "/api/v1/live/session/getLiveInfo.json", "lsid", req.param("lsid"));
        if (!o.has("pkWrapper")) {
            return;
        }
        JsonObject game = o.getAsJsonObject("pkWrapper");
        Pk pk = new Pk();
        pk.anchorUid = user.uid;
        pk.anchorLsid = req.param("lsid");
        pk.invitedUid = game.getAsJsonObject("invitedAnchorInfo").get("uid").getAsString();
        pk.invitedLsid = game.getAsJsonObject("invitedAnchorInfo").get("lsid").getAsString();
        synchronized (this) {
            pks.put(pk.anchorUid, pk);
            pks.put(pk.invitedUid, pk);
            begin(req, pk, user.nickName + " is matched with " + game.getAsJsonObject("invitedAnchorInfo").get("nickName").getAsString());
        }
    }

    /** A PK given up or over: both rooms are told (an ended one is kept for another round). */
    private void stopped(BackendServer.Request req, Store.User user, String status) {
        synchronized (this) {
            Pk pk = pks.get(user.uid);
            if (pk == null) {
                return;
            }
            pk.status = status;
            String text = "pkEnd".equals(status) ? "The PK is over" : user.nickName + " ended the PK";
            post(req, pk, pk.anchorUid, text);
            post(req, pk, pk.invitedUid, text);
            if ("pkCancel".equals(status)) {
                pks.remove(pk.anchorUid);
                pks.remove(pk.invitedUid);
            }
        }
    }

    /** Another round of an ended PK: the invited anchor is ready (pkReady), then the inviter starts it (pkAgain); both rooms are told. */
    private void again(BackendServer.Request req, Store.User user, String status, String text) {
        synchronized (this) {
            Pk pk = pks.get(user.uid);
            if (pk == null) {
                return;
            }
            pk.status = status;
            if ("pkAgain".equals(status)) {
                pk.start = System.currentTimeMillis();
                pk.anchorTickets = 0;
                pk.invitedTickets = 0;
                pk.anchorTopUsers = new JsonArray();
                pk.invitedTopUsers = new JsonArray();
                pk.winnerUid = null;
            }
            post(req, pk, pk.anchorUid, text);
            post(req, pk, pk.invitedUid, text);
        }
    }

    /** What the room lsid took changed: while its anchor is in a PK, both rooms get the scores (pkUpdate). */
    private void took(BackendServer.Request req) throws BackendServer.Forbidden {
        Pk pk = null;
        synchronized (this) {
            for (Map.Entry<String, Pk> e : pks.entrySet()) {
                Pk p = e.getValue();
                if (req.param("lsid").equals(e.getKey().equals(p.anchorUid) ? p.anchorLsid : p.invitedLsid)) {
                    pk = p;
                }
            }
        }
        if (pk != null && scores(req, pk)) {
            synchronized (this) {
                pk.status = "pkUpdate";
                post(req, pk, pk.anchorUid, null);
                post(req, pk, pk.invitedUid, null);
            }
        }
    }

    /** A room's new guard: its group hears of it (protect_anchor, with the guard as getGuardChampion has it). */
    private void guarded(BackendServer.Request req, Store.User user) throws BackendServer.Forbidden {
        JsonObject guard = ask(req, "/api/v1/live/guard/getGuardChampion.json", "lsid", req.param("lsid"))
                .getAsJsonObject("data").getAsJsonArray("guardWrapperList").get(0).getAsJsonObject();
        JsonObject m = new JsonObject();
        m.addProperty("type", "protect_anchor");
        m.addProperty("data", user.nickName + " guards " + guard.getAsJsonObject("liveUseWrapper").get("nickName").getAsString() + " now");
        m.addProperty("lsid", req.param("lsid"));
        m.add("fromUser", guard.get("guardUserWrapper"));
        m.add("guardWrapper", guard);
        m.add("ticketAmount", ask(req, "/api/v1/live/session/getLiveInfo.json", "lsid", req.param("lsid")).getAsJsonObject("live").get("ticketAmount"));
        synchronized (this) {
            send(group(req.param("lsid")), m);
        }
    }

    /** The PK's scores as LiveArea's room info (pkWrapper) of the inviter's room has them; false when no PK runs there. */
    private boolean scores(BackendServer.Request req, Pk pk) throws BackendServer.Forbidden {
        JsonObject o = ask(req, "/api/v1/live/session/getLiveInfo.json", "lsid", pk.anchorLsid);
        if (!o.has("pkWrapper")) {
            return false;
        }
        JsonObject game = o.getAsJsonObject("pkWrapper");
        synchronized (this) {
            pk.anchorTickets = game.getAsJsonObject("anchorInfo").get("ticket").getAsLong();
            pk.invitedTickets = game.getAsJsonObject("invitedAnchorInfo").get("ticket").getAsLong();
            pk.anchorTopUsers = game.getAsJsonArray("pkTopUsers");
            pk.invitedTopUsers = game.getAsJsonArray("pkInvitedTopUsers");
        }
        return true;
    }

    /** LiveArea's answer at path to the request's user, asked with key=value. */
    private JsonObject ask(BackendServer.Request req, String path, String key, String value) throws BackendServer.Forbidden {
        Map<String, String> params = new LinkedHashMap<>();
        params.put(key, value);
        JsonElement o = server.handler(path).answer(new BackendServer.Request(req.exchange, path, params, req.base));
        return o != null && o.isJsonObject() ? o.getAsJsonObject() : new JsonObject();
    }

    /**
     * The messages for the group groupId not yet delivered, oldest first (each delivered once); with ?since=, a
     * member's join time (ms), those sent before it are dropped, as a group member gets no earlier messages, but for
     * those to the member (?member=, the toUser's uid); with ?member=, so are the member's own.
     */
    private JsonElement deliver(BackendServer.Request req) {
        JsonArray list = new JsonArray();
        long since = req.param("since").isEmpty() ? 0 : Long.parseLong(req.param("since"));
        synchronized (this) {
            List<Map.Entry<Long, JsonObject>> pending = messages.remove(req.param("groupId"));
            if (pending != null) {
                for (Map.Entry<Long, JsonObject> m : pending) {
                    boolean toMember = m.getValue().has("toUser") && m.getValue().getAsJsonObject("toUser").get("uid").getAsString().equals(req.param("member"));
                    if ((m.getKey() >= since || toMember) && !(m.getValue().has("from") && m.getValue().get("from").getAsString().equals(req.param("member")))) {
                        list.add(m.getValue());
                    }
                }
            }
        }
        return list;
    }

    /**
     * A group message a member's TIM sent (POST groupId, from, elements: its text and custom elements): kept for
     * the group as {"from":...,"elements":[...]}.
     */
    private JsonElement received(BackendServer.Request req) {
        JsonObject m = new JsonObject();
        m.addProperty("from", req.param("from"));
        m.add("elements", JsonParser.parseString(req.param("elements")));
        synchronized (this) {
            send(req.param("groupId"), m);
        }
        return BackendServer.ok();
    }

    /** ImExtUserInfo of type pk with the PK as it stands, for the room of uid. */
    private void post(BackendServer.Request req, Pk pk, String uid, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("type", "pk");
        if (text != null) {
            m.addProperty("data", text);
        }
        m.addProperty("lsid", uid.equals(pk.anchorUid) ? pk.anchorLsid : pk.invitedLsid);
        JsonObject game = new JsonObject();
        game.addProperty("pkStatus", pk.status);
        game.add("anchorInfo", pkUser(req, pk, pk.anchorUid, pk.anchorLsid));
        game.add("invitedAnchorInfo", pkUser(req, pk, pk.invitedUid, pk.invitedLsid));
        game.add("pkTopUsers", pk.anchorTopUsers);
        game.add("pkInvitedTopUsers", pk.invitedTopUsers);
        if (pk.winnerUid != null) {
            game.addProperty("winnerUid", pk.winnerUid);
        }
        game.addProperty("endRemainingTime", pk.start == 0 ? 0 : Math.max(0, LiveArea.PK_MILLIS - (System.currentTimeMillis() - pk.start)));
        m.add("pkWrapper", game);
        send(group(m.get("lsid").getAsString()), m);
    }

    /** Keeps the message for the group, sent now. */
    private void send(String group, JsonObject m) {
        messages.computeIfAbsent(group, k -> new ArrayList<>()).add(new java.util.AbstractMap.SimpleEntry<>(System.currentTimeMillis(), m));
    }

    /** The TIM group of the room lsid. */
    private String group(String lsid) {
        LiveArea.Room r = live.room(lsid);
        return r == null ? "" : r.chatroomId;
    }

    /** PkUserInfo of an anchor in the room lsid, with the room's viewers online (as LiveArea counts them). */
    private JsonObject pkUser(BackendServer.Request req, Pk pk, String uid, String lsid) {
        JsonObject o = new JsonObject();
        Store.User u;
        synchronized (store) {
            u = store.users.get(uid);
        }
        if (u == null) {
            return o;
        }
        o.addProperty("uid", u.uid);
        o.addProperty("nickName", u.nickName);
        o.addProperty("picAddress", req.url(u.picAddress));
        o.addProperty("lsid", lsid);
        o.addProperty("fansCount", store.fansCount(u.uid));
        o.addProperty("huoNiuId", u.roomId);
        o.addProperty("ticket", uid.equals(pk.anchorUid) ? pk.anchorTickets : pk.invitedTickets);
        LiveArea.Room r = live.room(lsid);
        if (r != null) {
            synchronized (store) {
                o.addProperty("onLineCount", r.online());
            }
        }
        if (seed.has("pkLevelUrl")) {
            o.addProperty("pkLevelUrl", req.url(seed.get("pkLevelUrl").getAsString()));
        }
        return o;
    }

    /** The room of uid on air (LiveArea's anchor card has it), else "". */
    private String lsidOf(BackendServer.Request req, String uid) throws BackendServer.Forbidden {
        JsonObject o = ask(req, "/api/v1/live/user/info.json", "anchor", uid);
        return o.has("live") ? o.getAsJsonObject("live").get("lsid").getAsString() : "";
    }
}
