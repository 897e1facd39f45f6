// Stand-in for the app's backend (not served here): what reaches the anchors' rooms during a PK. LiveArea
// answers the PK endpoints (live/session/pk*.json) and the auction of red envelopes; the rooms learn of
// the other anchor's moves from TIM group messages (ImExtUserInfo type "pk" with pkWrapper), which the
// IM service would deliver. This area follows each PK call LiveArea accepts and keeps those messages
// for the anchors concerned; /stub/livePk/im?uid= hands them out once, for the room's TIM group.
// Registered on stubserver.BackendServer after LiveArea; answers are computed from stubserver.Store and the request.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class LivePkArea {
    private final BackendServer server;
    private final Store store;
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
    }

    /** The PK each anchor is in (or was invited to), by uid. */
    private final Map<String, Pk> pks = new LinkedHashMap<>();
    /** TIM group messages not yet delivered, by the uid of the anchor whose room gets them. */
    private final Map<String, List<JsonObject>> messages = new LinkedHashMap<>();

    LivePkArea(BackendServer server) {
        this.server = server;
        this.store = server.store;
        this.seed = store.seed.has("livePk") ? store.seed.getAsJsonObject("livePk") : new JsonObject();
        follow("/api/v1/live/session/pkInvited.json", this::invited);
        follow("/api/v1/live/session/invitedAcceptPk.json", (req, user) -> answered(req, user, true));
        follow("/api/v1/live/session/pkRefused.json", (req, user) -> answered(req, user, false));
        follow("/api/v1/live/session/pkCancel.json", (req, user) -> stopped(req, user, "pkCancel"));
        follow("/api/v1/live/session/pkEnd.json", (req, user) -> stopped(req, user, "pkEnd"));
        BackendServer.Handler end = server.handler("/api/v1/live/session/pkEnd.json");
        if (end != null) {
            // The scores as the PK ends, before LiveArea closes it.
            server.on("/api/v1/live/session/pkEnd.json", req -> {
                scores(req, server.currentUser(req, true));
                return end.answer(req);
            });
        }
        server.on("/stub/livePk/im", this::deliver);
    }

    /** What follows a PK call that LiveArea accepted. */
    interface Move {
        void made(BackendServer.Request req, Store.User user);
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
    private void invited(BackendServer.Request req, Store.User user) {
        Pk pk = new Pk();
        pk.anchorUid = user.uid;
        pk.anchorLsid = req.param("lsid");
        pk.invitedUid = req.param("invitedUid");
        pk.invitedLsid = lsidOf(pk.invitedUid);
        pk.status = "pkInvited";
        synchronized (this) {
            pks.put(pk.anchorUid, pk);
            pks.put(pk.invitedUid, pk);
            post(req, pk, pk.invitedUid, user.nickName + " invites you to a PK");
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
                pk.start = System.currentTimeMillis();
                pk.status = "pkAccept";
                post(req, pk, pk.anchorUid, user.nickName + " takes on your PK");
                pk.status = "pkMatch";
                post(req, pk, pk.anchorUid, "The PK begins");
                post(req, pk, pk.invitedUid, "The PK begins");
            } else {
                pk.status = "pkRefused";
                post(req, pk, pk.anchorUid, user.nickName + " turned your PK down");
                pks.remove(pk.anchorUid);
                pks.remove(pk.invitedUid);
            }
        }
    }

    /** A PK given up or over: both rooms are told. */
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
            pks.remove(pk.anchorUid);
            pks.remove(pk.invitedUid);
        }
    }

    /** The PK's scores as LiveArea's room info (pkWrapper) of the inviter's room has them. */
    private void scores(BackendServer.Request req, Store.User user) throws BackendServer.Forbidden {
        Pk pk;
        synchronized (this) {
            pk = pks.get(user.uid);
        }
        BackendServer.Handler info = server.handler("/api/v1/live/session/getLiveInfo.json");
        if (pk == null || info == null) {
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("lsid", pk.anchorLsid);
        JsonElement o = info.answer(new BackendServer.Request(req.exchange, "/api/v1/live/session/getLiveInfo.json", params, req.base));
        if (o == null || !o.isJsonObject() || !o.getAsJsonObject().has("pkWrapper")) {
            return;
        }
        JsonObject game = o.getAsJsonObject().getAsJsonObject("pkWrapper");
        synchronized (this) {
            pk.anchorTickets = game.getAsJsonObject("anchorInfo").get("ticket").getAsLong();
            pk.invitedTickets = game.getAsJsonObject("invitedAnchorInfo").get("ticket").getAsLong();
            pk.winnerUid = pk.anchorTickets == pk.invitedTickets ? "" : pk.anchorTickets > pk.invitedTickets ? pk.anchorUid : pk.invitedUid;
        }
    }

    /** The messages for uid's room not yet delivered, oldest first (each delivered once). */
    private JsonElement deliver(BackendServer.Request req) {
        JsonArray list = new JsonArray();
        synchronized (this) {
            List<JsonObject> pending = messages.remove(req.param("uid"));
            if (pending != null) {
                for (JsonObject m : pending) {
                    list.add(m);
                }
            }
        }
        return list;
    }

    /** ImExtUserInfo of type pk with the PK as it stands, for the room of uid. */
    private void post(BackendServer.Request req, Pk pk, String uid, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("type", "pk");
        m.addProperty("data", text);
        m.addProperty("lsid", uid.equals(pk.anchorUid) ? pk.anchorLsid : pk.invitedLsid);
        JsonObject game = new JsonObject();
        game.addProperty("pkStatus", pk.status);
        game.add("anchorInfo", pkUser(req, pk, pk.anchorUid, pk.anchorLsid));
        game.add("invitedAnchorInfo", pkUser(req, pk, pk.invitedUid, pk.invitedLsid));
        game.add("pkTopUsers", new JsonArray());
        game.add("pkInvitedTopUsers", new JsonArray());
        if (pk.winnerUid != null) {
            game.addProperty("winnerUid", pk.winnerUid);
        }
        game.addProperty("endRemainingTime", pk.start == 0 ? 0 : Math.max(0, LiveArea.PK_MILLIS - (System.currentTimeMillis() - pk.start)));
        m.add("pkWrapper", game);
        messages.computeIfAbsent(uid, k -> new ArrayList<>()).add(m);
    }

    /** PkUserInfo of an anchor in the room lsid. */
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
        if (seed.has("pkLevelUrl")) {
            o.addProperty("pkLevelUrl", req.url(seed.get("pkLevelUrl").getAsString()));
        }
        return o;
    }

    /** The seed's room of uid on air, else "". */
    private String lsidOf(String uid) {
        synchronized (store) {
            for (JsonElement e : store.lives) {
                JsonObject live = e.getAsJsonObject();
                if (live.get("uid").getAsString().equals(uid) && live.get("liveStatus").getAsInt() == LiveArea.ON_AIR) {
                    return live.get("lsid").getAsString();
                }
            }
        }
        return "";
    }
}
