// Stand-in for the app's backend (not served here): the endpoints of two live jobs: PK between anchors
// (live/session/pk*.json, the opponent lists) and the auction of red envelopes (redpack/*Auction*.json).
// Registered on stubserver.BackendServer; answers are computed from stubserver.Store and the request.
// What the other anchor of a PK does reaches the room as TIM group messages (type "pk" with pkWrapper);
// this server keeps them by TIM group, and /stub/livePk/im?group= hands them out once, as the IM
// service would deliver them. /stub/livePk/answer?uid=&accept= plays a seeded anchor answering an invite.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class LivePkArea {
    /** Live.liveStatus of a room on air (older seeds wrote 1). */
    private static final int ON_AIR = 100;

    private final BackendServer server;
    private final Store store;
    private final JsonObject seed;

    /** A PK between the anchor who invited (or was matched first) and the invited anchor. */
    static class Game {
        String anchorUid;
        String anchorLsid;
        String invitedUid;
        String invitedLsid;
        String status;
        long endTime;
        boolean invitedReady;
    }

    /** The games going on, under both anchors' uids. */
    private final Map<String, Game> games = new LinkedHashMap<>();
    /** Anchors who turned PK invitations off (pkOrNot type 0). */
    private final Set<String> invitesOff = new HashSet<>();
    /** Refreshes of the recommended list, by uid (each shows the next batch). */
    private final Map<String, Integer> recomTurns = new LinkedHashMap<>();
    /** TIM group messages not yet delivered, by group id. */
    private final Map<String, List<JsonObject>> groupMessages = new LinkedHashMap<>();

    /** A red envelope on auction: its bids by uid, in the order they were last raised. */
    static class Auction {
        String auctionId;
        String amount;
        int num;
        long startAmount;
        final Map<String, Long> bids = new LinkedHashMap<>();
    }

    private final Map<String, Auction> auctions = new LinkedHashMap<>();

    LivePkArea(BackendServer server) {
        this.server = server;
        this.store = server.store;
        this.seed = store.seed.has("livePk") ? store.seed.getAsJsonObject("livePk") : new JsonObject();
        for (JsonElement e : array("auctions")) {
            JsonObject o = e.getAsJsonObject();
            Auction a = new Auction();
            a.auctionId = o.get("auctionId").getAsString();
            a.amount = o.get("amount").getAsString();
            a.num = o.get("num").getAsInt();
            a.startAmount = o.get("startAmount").getAsLong();
            if (o.has("bids")) {
                for (Map.Entry<String, JsonElement> bid : o.getAsJsonObject("bids").entrySet()) {
                    a.bids.put(bid.getKey(), bid.getValue().getAsLong());
                }
            }
            auctions.put(a.auctionId, a);
        }
        if (seed.has("fc")) {
            // The FC (fire crystal) balance is the users' redpackAmount, which the video red packets fill.
            for (Map.Entry<String, JsonElement> fc : seed.getAsJsonObject("fc").entrySet()) {
                Store.User u = store.users.get(fc.getKey());
                if (u != null) {
                    u.redpackAmount += fc.getValue().getAsDouble();
                }
            }
        }
        for (JsonElement e : array("invitesOff")) {
            invitesOff.add(e.getAsString());
        }

        server.on("/api/v1/live/session/searchPkOrNot.json", this::searchPkOrNot);
        server.on("/api/v1/live/session/pkOrNot.json", this::pkOrNot);
        server.on("/api/v1/live/session/recomAnchorToPK.json", this::recomAnchors);
        server.on("/api/v1/live/session/focusAnchorToPK.json", this::focusAnchors);
        server.on("/api/v1/live/session/findAnchorBy.json", this::findAnchors);
        server.on("/api/v1/live/session/pkInvited.json", this::pkInvited);
        server.on("/api/v1/live/session/pkRandom.json", this::pkRandom);
        server.on("/api/v1/live/session/invitedAcceptPk.json", req -> answer(server.currentUser(req, true), req.param("lsid"), true));
        server.on("/api/v1/live/session/pkRefused.json", req -> answer(server.currentUser(req, true), req.param("lsid"), false));
        server.on("/api/v1/live/session/pkCancel.json", this::pkCancel);
        server.on("/api/v1/live/session/pkAuthentic.json", this::pkAuthentic);
        server.on("/api/v1/live/session/pkEnd.json", this::pkEnd);
        server.on("/api/v1/live/session/pkAgainReady.json", this::pkReady);
        server.on("/api/v1/live/session/pkAgain.json", this::pkAgain);
        server.on("/stub/livePk/im", this::deliver);
        server.on("/stub/livePk/answer", this::seededAnswer);

        server.on("/api/v1/redpack/listAuctionRedpack.json", this::listAuctions);
        server.on("/api/v1/redpack/auctionRedpack.json", this::bid);
        server.on("/api/v1/redpack/listRanking.json", this::ranking);
    }

    // ------------------------------------------------------------------ PK

    /** ResultInfoContent: tk_check tells whether the caller takes PK invitations. */
    private JsonElement searchPkOrNot(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        JsonObject o = BackendServer.ok();
        synchronized (this) {
            o.addProperty("tk_check", !invitesOff.contains(user.uid));
        }
        return o;
    }

    /** type 1 takes invitations, 0 turns them off. */
    private JsonElement pkOrNot(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        String type = req.param("type");
        if (!"0".equals(type) && !"1".equals(type)) {
            return BackendServer.fail(new JsonObject(), "Unknown setting");
        }
        synchronized (this) {
            if ("1".equals(type)) {
                invitesOff.remove(user.uid);
            } else {
                invitesOff.add(user.uid);
            }
        }
        return BackendServer.ok();
    }

    /** PkUserInfoContent: anchors on air free for a PK, most watched first, one batch further each call. */
    private JsonElement recomAnchors(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        List<JsonObject> free = freeAnchors(req, user, null);
        int batch = seed.has("recomBatch") ? seed.get("recomBatch").getAsInt() : 3;
        JsonArray list = new JsonArray();
        synchronized (this) {
            int turn = recomTurns.merge(user.uid, 1, Integer::sum) - 1;
            for (int i = 0; i < Math.min(batch, free.size()); i++) {
                list.add(free.get((turn * batch + i) % free.size()));
            }
        }
        return users(list);
    }

    /** PkUserInfoContent: the anchors the caller follows who are on air and free for a PK. */
    private JsonElement focusAnchors(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        JsonArray list = new JsonArray();
        for (JsonObject anchor : freeAnchors(req, user, null)) {
            if (user.follows.contains(anchor.get("uid").getAsString())) {
                list.add(anchor);
            }
        }
        return users(list);
    }

    /** PkUserInfoContent: anchors on air whose name holds key, or whose room number or uid is key. */
    private JsonElement findAnchors(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        String key = req.param("key").toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        if (!key.isEmpty()) {
            for (JsonObject anchor : freeAnchors(req, user, key)) {
                list.add(anchor);
            }
        }
        return users(list);
    }

    /**
     * The caller (anchor of lsid) invites invitedUid: refused when that anchor is not on air, takes
     * no invitations or is in a PK, or the caller is. The invited room gets the invitation.
     */
    private JsonElement pkInvited(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        String lsid = req.param("lsid");
        String invitedUid = req.param("invitedUid");
        JsonObject invitedLive = liveOf(invitedUid);
        synchronized (this) {
            String refusal = lsid.isEmpty() ? "You are not live" : refusal(user.uid, invitedUid, invitedLive);
            if (refusal != null) {
                return BackendServer.fail(new JsonObject(), refusal);
            }
            Game g = new Game();
            g.anchorUid = user.uid;
            g.anchorLsid = lsid;
            g.invitedUid = invitedUid;
            g.invitedLsid = invitedLive.get("lsid").getAsString();
            g.status = "pkInvited";
            games.put(g.anchorUid, g);
            games.put(g.invitedUid, g);
            post(req, g, g.invitedUid, user.nickName + " invites you to a PK");
        }
        return BackendServer.ok();
    }

    /** A random match: the first free anchor (most watched) takes the caller on at once. */
    private JsonElement pkRandom(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        String lsid = req.param("lsid");
        if (lsid.isEmpty()) {
            return BackendServer.fail(new JsonObject(), "You are not live");
        }
        List<JsonObject> free = freeAnchors(req, user, null);
        synchronized (this) {
            if (games.containsKey(user.uid)) {
                return BackendServer.fail(new JsonObject(), "You are already in a PK");
            }
            for (JsonObject anchor : free) {
                String uid = anchor.get("uid").getAsString();
                if (refusal(user.uid, uid, liveOf(uid)) == null) {
                    Game g = new Game();
                    g.anchorUid = user.uid;
                    g.anchorLsid = lsid;
                    g.invitedUid = uid;
                    g.invitedLsid = anchor.get("lsid").getAsString();
                    games.put(g.anchorUid, g);
                    games.put(g.invitedUid, g);
                    match(req, g);
                    return BackendServer.ok();
                }
            }
        }
        return BackendServer.fail(new JsonObject(), "No anchor is free for a PK now, try again later");
    }

    /**
     * The invited anchor (caller) accepts or refuses the invitation of the room lsid. An accept
     * tells the inviter (pkAccept, who then links the rooms) and starts the PK in both rooms.
     */
    private JsonElement answer(Store.User user, String lsid, boolean accept) {
        synchronized (this) {
            Game g = games.get(user.uid);
            if (g == null || !"pkInvited".equals(g.status) || !user.uid.equals(g.invitedUid) || !g.anchorLsid.equals(lsid)) {
                return BackendServer.fail(new JsonObject(), "The invitation has expired");
            }
            if (accept) {
                g.status = "pkAccept";
                post(null, g, g.anchorUid, user.nickName + " accepted your PK");
                match(null, g);
            } else {
                games.remove(g.anchorUid);
                games.remove(g.invitedUid);
                g.status = "pkRefused";
                post(null, g, g.anchorUid, user.nickName + " refused your PK");
            }
        }
        return BackendServer.ok();
    }

    /** Either anchor gives the PK up; both rooms are told. */
    private JsonElement pkCancel(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        synchronized (this) {
            Game g = games.get(user.uid);
            if (g == null) {
                return BackendServer.fail(new JsonObject(), "You are not in a PK");
            }
            games.remove(g.anchorUid);
            games.remove(g.invitedUid);
            g.status = "pkCancel";
            post(req, g, g.anchorUid, user.nickName + " ended the PK");
            post(req, g, g.invitedUid, user.nickName + " ended the PK");
        }
        return BackendServer.ok();
    }

    /** PkSignContent: the key to link with the opponent's room, for an anchor of an accepted PK. */
    private JsonElement pkAuthentic(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        String other = req.param("invitedUid");
        JsonObject o = new JsonObject();
        synchronized (this) {
            Game g = games.get(user.uid);
            if (g == null || "pkInvited".equals(g.status) || !(other.equals(g.anchorUid) || other.equals(g.invitedUid))
                    || other.equals(user.uid)) {
                return BackendServer.fail(o, "No PK with this anchor");
            }
            Store.User opponent = store.users.get(other);
            JsonObject sign = new JsonObject();
            sign.addProperty("roomId", opponent == null ? 0 : opponent.roomId);
            sign.addProperty("lsid", other.equals(g.anchorUid) ? g.anchorLsid : g.invitedLsid);
            sign.addProperty("pkAuthenticKey", UUID.nameUUIDFromBytes((g.anchorLsid + "|" + g.invitedLsid + "|" + user.uid).getBytes()).toString());
            o.addProperty("success", true);
            o.add("pkAuthenticWrapper", sign);
        }
        return o;
    }

    /** The time is up (either anchor asks): the anchor whose room took more tickets in the PK wins. */
    private JsonElement pkEnd(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        synchronized (this) {
            Game g = games.get(user.uid);
            if (g == null || !("pkMatch".equals(g.status) || "pkEnd".equals(g.status))) {
                return BackendServer.fail(new JsonObject(), "You are not in a PK");
            }
            if ("pkMatch".equals(g.status)) {
                if (System.currentTimeMillis() < g.endTime) {
                    return BackendServer.fail(new JsonObject(), "The PK is not over yet");
                }
                g.status = "pkEnd";
                post(req, g, g.anchorUid, "The PK is over");
                post(req, g, g.invitedUid, "The PK is over");
            }
        }
        return BackendServer.ok();
    }

    /** After a PK the invited anchor is ready for another round; the inviter is told. */
    private JsonElement pkReady(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        synchronized (this) {
            Game g = games.get(user.uid);
            if (g == null || !"pkEnd".equals(g.status) || !user.uid.equals(g.invitedUid)) {
                return BackendServer.fail(new JsonObject(), "There is no PK to play again");
            }
            g.invitedReady = true;
            g.status = "pkReady";
            post(req, g, g.anchorUid, user.nickName + " is ready for another round");
            g.status = "pkEnd";
        }
        return BackendServer.ok();
    }

    /** The inviter starts another round once the invited anchor is ready. */
    private JsonElement pkAgain(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        synchronized (this) {
            Game g = games.get(user.uid);
            if (g == null || !"pkEnd".equals(g.status) || !user.uid.equals(g.anchorUid)) {
                return BackendServer.fail(new JsonObject(), "There is no PK to play again");
            }
            if (!g.invitedReady) {
                return BackendServer.fail(new JsonObject(), "The other anchor is not ready yet");
            }
            g.invitedReady = false;
            g.status = "pkAgain";
            post(req, g, g.anchorUid, "Another round");
            post(req, g, g.invitedUid, "Another round");
            match(req, g);
        }
        return BackendServer.ok();
    }

    /** The TIM group messages of a group not yet delivered, oldest first (each delivered once). */
    private JsonElement deliver(BackendServer.Request req) {
        JsonArray list = new JsonArray();
        synchronized (this) {
            List<JsonObject> pending = groupMessages.remove(req.param("group"));
            if (pending != null) {
                for (JsonObject m : pending) {
                    list.add(m);
                }
            }
        }
        return list;
    }

    /** The seeded anchor uid answers the invitation it holds, as its own app would. */
    private JsonElement seededAnswer(BackendServer.Request req) {
        Store.User user = store.users.get(req.param("uid"));
        Game g;
        synchronized (this) {
            g = user == null ? null : games.get(user.uid);
        }
        if (g == null) {
            return BackendServer.fail(new JsonObject(), "No invitation");
        }
        return answer(user, g.anchorLsid, !"0".equals(req.param("accept")));
    }

    /** Both rooms start the PK (pkMatch) with its time left. */
    private void match(BackendServer.Request req, Game g) {
        long seconds = seed.has("pkSeconds") ? seed.get("pkSeconds").getAsLong() : 300;
        g.endTime = System.currentTimeMillis() + seconds * 1000;
        g.status = "pkMatch";
        post(req, g, g.anchorUid, "The PK begins");
        post(req, g, g.invitedUid, "The PK begins");
    }

    /** Why inviterUid can't PK invitedUid now, else null. */
    private String refusal(String inviterUid, String invitedUid, JsonObject invitedLive) {
        if (invitedUid.isEmpty() || invitedLive == null) {
            return "This anchor is not live now";
        }
        if (invitedUid.equals(inviterUid)) {
            return "You can't PK yourself";
        }
        if (games.containsKey(inviterUid)) {
            return "You are already in a PK";
        }
        if (games.containsKey(invitedUid)) {
            return "This anchor is in another PK";
        }
        if (invitesOff.contains(invitedUid)) {
            return "This anchor takes no PK invitations";
        }
        return null;
    }

    /** ImExtUserInfo of type pk with the game as it stands, queued for the group of uid's room. */
    private void post(BackendServer.Request req, Game g, String uid, String text) {
        JsonObject live = liveOf(uid);
        String group = live != null ? live.get("chatroomId").getAsString() : "g" + roomIdOf(uid);
        JsonObject m = new JsonObject();
        m.addProperty("type", "pk");
        m.addProperty("data", text);
        m.addProperty("lsid", uid.equals(g.anchorUid) ? g.anchorLsid : g.invitedLsid);
        m.add("pkWrapper", gameView(req, g));
        groupMessages.computeIfAbsent(group, k -> new ArrayList<>()).add(m);
    }

    /** PkGame. */
    private JsonObject gameView(BackendServer.Request req, Game g) {
        JsonObject o = new JsonObject();
        o.addProperty("pkStatus", g.status);
        o.add("anchorInfo", pkUser(req, store.users.get(g.anchorUid), g.anchorLsid));
        o.add("invitedAnchorInfo", pkUser(req, store.users.get(g.invitedUid), g.invitedLsid));
        o.add("pkTopUsers", new JsonArray());
        o.add("pkInvitedTopUsers", new JsonArray());
        o.addProperty("endRemainingTime", Math.max(0, g.endTime - System.currentTimeMillis()));
        return o;
    }

    /** PkUserInfo of an anchor in the room lsid. */
    private JsonObject pkUser(BackendServer.Request req, Store.User u, String lsid) {
        JsonObject o = new JsonObject();
        if (u == null) {
            return o;
        }
        JsonObject live = liveOf(u.uid);
        o.addProperty("uid", u.uid);
        o.addProperty("nickName", u.nickName);
        o.addProperty("picAddress", req == null ? u.picAddress : req.url(u.picAddress));
        o.addProperty("lsid", lsid);
        o.addProperty("fansCount", store.fansCount(u.uid));
        o.addProperty("huoNiuId", u.roomId);
        o.addProperty("ticket", 0);
        o.addProperty("onLineCount", live == null ? 0 : live.get("onlineCount").getAsInt());
        o.addProperty("liveStatus", live == null ? 0 : ON_AIR);
        if (seed.has("pkLevelUrl")) {
            o.addProperty("pkLevelUrl", req == null ? seed.get("pkLevelUrl").getAsString() : req.url(seed.get("pkLevelUrl").getAsString()));
        }
        return o;
    }

    /**
     * PkUserInfo of the anchors on air other than the caller, taking invitations and not in a PK,
     * most watched first; with key only those whose name holds it or whose room number or uid it is.
     */
    private List<JsonObject> freeAnchors(BackendServer.Request req, Store.User caller, String key) {
        List<JsonObject> lives = new ArrayList<>();
        synchronized (store) {
            for (JsonElement e : store.lives) {
                lives.add(e.getAsJsonObject());
            }
        }
        lives.sort((a, b) -> b.get("onlineCount").getAsInt() - a.get("onlineCount").getAsInt());
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject live : lives) {
            String uid = live.get("uid").getAsString();
            Store.User u = store.users.get(uid);
            if (u == null || uid.equals(caller.uid) || !onAir(live)) {
                continue;
            }
            if (key != null && !u.nickName.toLowerCase(Locale.ROOT).contains(key)
                    && !String.valueOf(u.roomId).equals(key) && !uid.equals(key)) {
                continue;
            }
            synchronized (this) {
                if (key == null && (invitesOff.contains(uid) || games.containsKey(uid))) {
                    continue;
                }
            }
            list.add(pkUser(req, u, live.get("lsid").getAsString()));
        }
        return list;
    }

    /** The seed's room of uid on air, else null. */
    private JsonObject liveOf(String uid) {
        synchronized (store) {
            for (JsonElement e : store.lives) {
                JsonObject live = e.getAsJsonObject();
                if (live.get("uid").getAsString().equals(uid) && onAir(live)) {
                    return live;
                }
            }
        }
        return null;
    }

    private int roomIdOf(String uid) {
        Store.User u = store.users.get(uid);
        return u == null ? 0 : u.roomId;
    }

    private static boolean onAir(JsonObject live) {
        int status = live.get("liveStatus").getAsInt();
        return status == ON_AIR || status == 1;
    }

    private static JsonObject users(JsonArray list) {
        JsonObject o = new JsonObject();
        o.add("liveUsers", list);
        return o;
    }

    // ------------------------------------------------------------------ auction of red envelopes

    /**
     * AuctionRedListContent: the envelopes on auction, size at a time from start, as the caller
     * stands in each, and the caller's FC.
     */
    private JsonElement listAuctions(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        int start = Math.max(0, req.intParam("start", 0));
        int size = req.intParam("size", 30) <= 0 ? 30 : req.intParam("size", 30);
        JsonObject o = wallet(user);
        JsonArray list = new JsonArray();
        synchronized (this) {
            List<Auction> all = new ArrayList<>(auctions.values());
            for (int i = start; i < Math.min(all.size(), start + size); i++) {
                list.add(auctionView(all.get(i), user));
            }
            o.addProperty("total", all.size());
            o.addProperty("lastPos", start + size < all.size() ? start + size : -1);
        }
        o.add("auctionRedPackList", list);
        return o;
    }

    /**
     * A bid (AuctionRedListContent): amount replaces the caller's last bid on auctionId; the rise
     * and the fee come off the caller's FC. A bid under the least price or not over the caller's
     * own is turned down with the envelope as it stands (auctionStatus 0); too little FC fails.
     */
    private JsonElement bid(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        JsonObject o = wallet(user);
        long amount;
        try {
            amount = Long.parseLong(req.param("amount"));
        } catch (NumberFormatException e) {
            return BackendServer.fail(o, "Please enter your bid in FC");
        }
        synchronized (this) {
            Auction a = auctions.get(req.param("auctionId"));
            if (a == null) {
                return BackendServer.fail(o, "This auction has ended");
            }
            long mine = a.bids.containsKey(user.uid) ? a.bids.get(user.uid) : 0;
            long least = Math.max(leastBid(a), mine + 1);
            if (amount < least) {
                o.addProperty("success", true);
                o.addProperty("auctionStatus", "0");
                o.addProperty("msg", "Bid at least " + least + " FC");
                o.add("currAuctionRedPack", auctionView(a, user));
                return o;
            }
            long cost = amount - mine + fee();
            synchronized (store) {
                if (cost > (long) Math.floor(user.redpackAmount)) {
                    return BackendServer.fail(o, "Not enough FC for this bid");
                }
                user.redpackAmount -= cost;
            }
            List<String> winners = winners(a);
            a.bids.remove(user.uid);
            a.bids.put(user.uid, amount);
            for (String uid : winners) {
                if (!winners(a).contains(uid)) {
                    store.notice("system", uid, user.uid, a.auctionId, "You were outbid in the auction of the " + a.amount + " red envelope");
                }
            }
            o = wallet(user);
            o.addProperty("success", true);
            o.addProperty("auctionStatus", "1");
            o.addProperty("msg", "");
            o.add("currAuctionRedPack", auctionView(a, user));
        }
        return o;
    }

    /** AuctionRedListContent: the bids on auctionId, highest first, size at a time from start. */
    private JsonElement ranking(BackendServer.Request req) throws BackendServer.Forbidden {
        server.currentUser(req, true);
        int start = Math.max(0, req.intParam("start", 0));
        int size = req.intParam("size", 30) <= 0 ? 30 : req.intParam("size", 30);
        JsonObject o = new JsonObject();
        synchronized (this) {
            Auction a = auctions.get(req.param("auctionId"));
            if (a == null) {
                return BackendServer.fail(o, "This auction has ended");
            }
            List<Long> sorted = sortedBids(a);
            JsonArray list = new JsonArray();
            for (int i = start; i < Math.min(sorted.size(), start + size); i++) {
                list.add(sorted.get(i));
            }
            o.addProperty("success", true);
            o.addProperty("total", sorted.size());
            o.addProperty("lastPos", start + size < sorted.size() ? start + size : -1);
            o.add("rankingList", list);
        }
        return o;
    }

    /** success, the caller's FC (whole), the fee of a bid and what to say when the FC is used up. */
    private JsonObject wallet(Store.User user) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        synchronized (store) {
            o.addProperty("fcAmount", String.valueOf((long) Math.floor(user.redpackAmount)));
        }
        o.addProperty("auctionFee", String.valueOf(fee()));
        o.addProperty("checkErrMsg", "You have no FC to bid with");
        return o;
    }

    /** AuctionRedContent as user stands in it: rank, own bid ("未参与" none), least and highest bid. */
    private JsonObject auctionView(Auction a, Store.User user) {
        JsonObject o = new JsonObject();
        o.addProperty("auctionId", a.auctionId);
        o.addProperty("amount", a.amount);
        o.addProperty("num", String.valueOf(a.num));
        List<Long> sorted = sortedBids(a);
        o.addProperty("maxAmount", sorted.isEmpty() ? "暂无" : String.valueOf(sorted.get(0)));
        o.addProperty("minAmount", String.valueOf(leastBid(a)));
        int rank = ranked(a).indexOf(user.uid);
        o.addProperty("myAmount", rank < 0 ? "未参与" : String.valueOf(a.bids.get(user.uid)));
        o.addProperty("myRanking", rank < 0 ? "未参与" : String.valueOf(rank + 1));
        return o;
    }

    /** The least bid that takes an envelope: the start price while some are free, else one over the lowest winning bid. */
    private static long leastBid(Auction a) {
        List<Long> sorted = sortedBids(a);
        return sorted.size() < a.num ? a.startAmount : sorted.get(a.num - 1) + 1;
    }

    /** Bidders, highest bid first (an equal bid made earlier first). */
    private static List<String> ranked(Auction a) {
        List<String> uids = new ArrayList<>(a.bids.keySet());
        uids.sort((x, y) -> Long.compare(a.bids.get(y), a.bids.get(x)));
        return uids;
    }

    private static List<String> winners(Auction a) {
        List<String> uids = ranked(a);
        return new ArrayList<>(uids.subList(0, Math.min(a.num, uids.size())));
    }

    private static List<Long> sortedBids(Auction a) {
        List<Long> bids = new ArrayList<>();
        for (String uid : ranked(a)) {
            bids.add(a.bids.get(uid));
        }
        return bids;
    }

    private long fee() {
        return seed.has("auctionFee") ? seed.get("auctionFee").getAsLong() : 0;
    }

    private JsonArray array(String key) {
        return seed.has(key) && seed.get(key).isJsonArray() ? seed.getAsJsonArray(key) : new JsonArray();
    }
}
