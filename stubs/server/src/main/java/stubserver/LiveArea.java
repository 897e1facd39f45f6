// Stand-in for the app's backend (not served here): the endpoints of the live jobs: live lists, watching a room, going live, moderation, PK, auction red envelopes, the rooms' game pages.
// Registered on stubserver.BackendServer; answers are computed from stubserver.Store and the request.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

class LiveArea {
    /** Live.liveStatus of a room on air; any other value is an ended room. */
    static final int ON_AIR = 100;
    static final int ENDED = 200;

    private final BackendServer server;
    private final Store store;

    /** The rooms by lsid, seeded from "lives", newest last. */
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    /** Flames given today, by uid (FLAMES a day are free). */
    private final Map<String, Integer> flamesUsed = new LinkedHashMap<>();
    static final int FLAMES = 10;
    static final int DANMU_PRICE = 1;
    /** Each host's covers (Poster), by uid. */
    private final Map<String, List<JsonObject>> posters = new LinkedHashMap<>();
    /** Users each host kicked from all their lives (type forever), by host uid. */
    private final Map<String, Set<String>> banned = new LinkedHashMap<>();
    private int nextPoster = 1;
    /** Who grabbed each red packet of the seed (live.redpacks), by redpackId. */
    private final Map<String, Set<String>> grabbed = new LinkedHashMap<>();
    /** Gifts in each user's backpack (giftId to count), by uid. */
    private final Map<String, Map<String, Integer>> backpack = new LinkedHashMap<>();
    /** Each host's guards, oldest first (the last is the guard now), by host uid. */
    private final Map<String, List<JsonObject>> guardHistory = new LinkedHashMap<>();
    private final Map<String, Game> games = new LinkedHashMap<>();
    private final List<Pk> pks = new ArrayList<>();
    /** Hosts who take no PK invitations. */
    private final Set<String> pkOff = new LinkedHashSet<>();
    /** Hosts waiting for a random PK, by uid: when they asked. */
    private final Map<String, Long> pkWaiting = new LinkedHashMap<>();
    /** The bids on each auctioned red envelope (uid to FC), by auctionId. */
    private final Map<String, Map<String, Integer>> auctionBids = new LinkedHashMap<>();
    static final double HB_FEE = 0.05;
    static final double HB_MIN_FEE = 1;
    static final int GUARD_BASE = 20;
    static final int GAME_POT = 100;
    static final int GAME_MAX_JOINS = 20;
    static final long PK_MILLIS = 5 * 60 * 1000L;
    /** How long a host who asks for a random PK waits (the app's countdown). */
    static final long PK_WAIT_MILLIS = 10 * 1000L;
    static final int AUCTION_FEE = 1;
    private int nextLsid = 3001;
    /** Sends a message to a room's TIM group, by group id (LivePkArea keeps them for the IM service, and sets this). */
    BiConsumer<String, JsonObject> group = (groupId, m) -> { };

    /** A live session of an anchor. */
    static class Room {
        String lsid;
        String uid;
        String name;
        String chatroomId;
        String imageUrl;
        int roomId;
        int liveStatus;
        int onlineCount;
        int shares;
        long startTime;
        long endTime;
        long ticketAmount;
        long fireAmount;
        /** The room's web games as the seed opens them (winnerEight, feedBull, allGetFcOpen, robRedpackOpen); none for a live begun here. */
        JsonObject games = new JsonObject();
        /** Viewers in the room now, by uid. */
        final Set<String> viewers = new LinkedHashSet<>();
        /** Everyone the live counted in, each once (the close page's viewers), by uid. */
        final Set<String> people = new LinkedHashSet<>();
        /** Tickets given in this room, by giver (the rank of supporters). */
        final Map<String, Long> givers = new LinkedHashMap<>();
        /** Flames given in this room, by giver. */
        final Map<String, Long> flameGivers = new LinkedHashMap<>();
        /** Diamonds given in this room (gifts paid in diamonds), by giver. */
        final Map<String, Long> fbGivers = new LinkedHashMap<>();
        final List<String> chats = new ArrayList<>();
        final Set<String> silenced = new LinkedHashSet<>();
        /** Kicked from this live only (type only). */
        final Set<String> kicked = new LinkedHashSet<>();

        /** The viewers online as the app shows them: the room's count and those in it now. Called holding store. */
        int online() {
            return onlineCount + viewers.size();
        }
    }

    LiveArea(BackendServer server) {
        this.server = server;
        this.store = server.store;
        for (JsonElement e : store.lives) {
            JsonObject o = e.getAsJsonObject();
            Room r = new Room();
            r.lsid = o.get("lsid").getAsString();
            r.uid = o.get("uid").getAsString();
            r.name = o.get("name").getAsString();
            r.roomId = o.get("roomId").getAsInt();
            r.chatroomId = o.get("chatroomId").getAsString();
            r.imageUrl = o.get("imageUrl").getAsString();
            r.liveStatus = o.get("liveStatus").getAsInt();
            r.onlineCount = o.get("onlineCount").getAsInt();
            r.startTime = o.get("startTime").getAsLong();
            r.games = o;
            rooms.put(r.lsid, r);
        }
        server.on("/api/v1/live/session/list.json", req -> liveCards(req, "live", Comparator.comparingLong((Room r) -> -r.startTime)));
        server.on("/api/v1/live/session/hotList.json", req -> liveCards(req, "hotlive", Comparator.comparingLong((Room r) -> -heat(r))));
        server.on("/api/v1/live/session/focous.json", this::focusCards);
        server.on("/api/v1/live/session/getLiveInfo.json", this::liveInfo);
        server.on("/api/v1/live/user/info.json", this::anchorInfo);
        server.on("/api/v1/live/session/recordChat.json", this::recordChat);
        server.on("/api/v1/live/gift/sendDanmu.json", this::sendDanmu);
        server.on("/api/v1/live/gift/listTabsNew.json", this::giftTabs);
        server.on("/api/v1/live/gift/giveTicketNew.json", this::giveGift);
        server.on("/api/v1/live/gift/endGiftComboNew.json", this::endCombo);
        server.on("/api/v1/live/gift/giveFire.json", this::giveFire);
        server.on("/api/v1/live/group/listUser.json", this::onlineUsers);
        server.on("/api/v1/live/session/share.json", this::share);
        server.on("/api/v1/live/session/postRecom.json", this::postRecom);
        server.on("/api/v1/live/gift/grabRedpack.json", this::grabRedpack);
        server.on("/api/v1/redpack/sendFcRedPack.json", this::sendFcRedPack);
        server.on("/api/v1/live/guard/getGuardChampion.json", this::guards);
        server.on("/api/v1/live/guard/haveGuard.json", this::haveGuard);
        server.on("/api/v1/bigwinner/gameStatus.json", req -> gameStatus(req, "bigwinner"));
        server.on("/api/v1/bigwinner/join.json", req -> joinGame(req, "bigwinner"));
        server.on("/api/v1/winfb/gameStatus.json", req -> gameStatus(req, "winfb"));
        server.on("/api/v1/winfb/join.json", req -> joinGame(req, "winfb"));
        // PK
        server.on("/api/v1/live/session/recomAnchorToPK.json", req -> pkAnchors(req, "recom"));
        server.on("/api/v1/live/session/focusAnchorToPK.json", req -> pkAnchors(req, "focus"));
        server.on("/api/v1/live/session/findAnchorBy.json", req -> pkAnchors(req, "find"));
        server.on("/api/v1/live/session/pkAuthentic.json", this::pkAuthentic);
        server.on("/api/v1/live/session/pkInvited.json", req -> pkInvite(req, "pkInvited"));
        server.on("/api/v1/live/session/pkmatch.json", req -> pkInvite(req, "pkMatch"));
        server.on("/api/v1/live/session/pkAgain.json", this::pkAgain);
        server.on("/api/v1/live/session/pkRandom.json", this::pkRandom);
        server.on("/api/v1/live/session/invitedAcceptPk.json", req -> pkAnswer(req, "pkAccept"));
        server.on("/api/v1/live/session/pkAgainReady.json", this::pkReady);
        server.on("/api/v1/live/session/pkRefused.json", req -> pkAnswer(req, "pkRefused"));
        server.on("/api/v1/live/session/pkCancel.json", req -> pkStop(req, "pkCancel"));
        server.on("/api/v1/live/session/pkEnd.json", req -> pkStop(req, "pkEnd"));
        server.on("/api/v1/live/session/pkOrNot.json", this::pkOrNot);
        server.on("/api/v1/live/session/searchPkOrNot.json", this::searchPkOrNot);
        // auction red envelopes
        server.on("/api/v1/redpack/listAuctionRedpack.json", this::auctions);
        server.on("/api/v1/redpack/auctionRedpack.json", this::bid);
        server.on("/api/v1/redpack/listRanking.json", this::ranking);
        // going live
        server.on("/api/v1/live/session/beforeLive.json", this::beforeLive);
        server.on("/api/v1/live/poster/list.json", this::posters);
        server.on("/api/v1/live/poster/delete.json", this::deletePosters);
        server.on("/api/v1/live/session/create.json", this::create);
        server.on("/api/v1/live/session/stickerList.json", this::stickers);
        server.on("/api/v1/live/session/endLive.json", this::endLive);
        server.on("/api/v1/live/session/getLiveBill.json", this::liveBill);
        // the pages of a room, a PK and a host's lives (SettingsArea.page)
        server.onRaw("/static/firebull/live/rank/huopiaoRank.html", req -> rankPage(req, "Tickets", "ticket"));
        server.onRaw("/static/firebull/live/rank/fireRank.html", req -> rankPage(req, "Flames", "fire"));
        server.onRaw("/static/firebull/live/rank/diamondRank.html", req -> rankPage(req, "Toplist coins", "fb"));
        server.onRaw("/static/firebull/live/rank/contributeRank.html", req -> rankPage(req, "Top list", "all"));
        server.onRaw("/static/firebull/pk/pkContributeRank.html", req -> rankPage(req, "PK contribution", "pk"));
        server.onRaw("/static/firebull/game/ybf.html", req -> rankPage(req, "Win all directions", null));
        server.onRaw("/static/firebull/activity/raising-cattle/raising-cattle.html", req -> rankPage(req, "Feed the bull", null));
        server.onRaw("/static/firebull/activity/robPacket/robPacket.html", req -> rankPage(req, "Grab red packets", null));
        server.onRaw("/static/firebull/activity/fcMining/fcMining.html", req -> rankPage(req, "Dig coins", null));
        server.onRaw("/static/firebull/game/friends.html", this::friendsPage);
        server.onRaw("/static/share/live.html", this::sharePage);
        // the big gifts' animations (a seed gift's resourceUrl), which the room plays through SVGAParser
        for (JsonElement e : store.gifts) {
            JsonObject g = e.getAsJsonObject();
            if (g.has("resourceUrl")) {
                byte[] file = animation(g);
                server.onRaw("/" + g.get("resourceUrl").getAsString(), req -> new BackendServer.Raw("application/octet-stream", file));
            }
        }
        // moderation by the anchor
        server.on("/api/v1/live/group/silent.json", req -> moderate(req, "fanUid", true, true));
        server.on("/api/v1/live/group/unsilent.json", req -> moderate(req, "fanUid", true, false));
        server.on("/api/v1/live/group/kickUser.json", req -> moderate(req, "fanId", false, true));
        server.on("/api/v1/live/group/unBan.json", req -> moderate(req, "fanId", false, false));
        server.on("/api/v1/live/group/getForbidUserInfos.json", this::silencedList);
        server.on("/api/v1/live/group/getKickedList.json", this::kickedList);
    }

    // ------------------------------------------------------------------ lists

    /** CardContent of the rooms on air, ct live (newest first) or hotlive (by heat), size at a time from start. */
    private JsonElement liveCards(BackendServer.Request req, String ct, Comparator<Room> order) throws BackendServer.Forbidden {
        Store.User viewer = server.currentUser(req, false);
        List<Room> list = new ArrayList<>();
        synchronized (store) {
            for (Room r : rooms.values()) {
                if (r.liveStatus == ON_AIR) {
                    list.add(r);
                }
            }
        }
        list.sort(order);
        return cards(req, list, ct, viewer);
    }

    /** CardContent of the rooms on air of the anchors the user follows (sign-in needed). */
    private JsonElement focusCards(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User viewer = server.currentUser(req, true);
        List<Room> list = new ArrayList<>();
        synchronized (store) {
            for (Room r : rooms.values()) {
                if (r.liveStatus == ON_AIR && viewer.follows.contains(r.uid)) {
                    list.add(r);
                }
            }
        }
        return cards(req, list, "live", viewer);
    }

    private JsonElement cards(BackendServer.Request req, List<Room> list, String ct, Store.User viewer) {
        int start = Math.max(0, req.intParam("start", 0));
        int size = req.intParam("size", 10);
        if (size <= 0) {
            size = 10;
        }
        JsonArray cards = new JsonArray();
        for (int i = start; i < list.size() && i < start + size; i++) {
            JsonObject card = new JsonObject();
            card.addProperty("ct", ct);
            card.add("live", liveView(req, list.get(i), viewer));
            cards.add(card);
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("cards", cards);
        o.addProperty("lastPos", start + size >= list.size() ? -1 : start + size);
        return o;
    }

    /** Heat of a room: its viewers, its shares and what was given in it. */
    private long heat(Room r) {
        return r.online() + r.shares + r.ticketAmount * 10 + r.fireAmount;
    }

    // ------------------------------------------------------------------ watching

    /** LiveUserInfoContent of a room; entering (isEnterLive=true) counts the viewer in. */
    private JsonElement liveInfo(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User viewer = server.currentUser(req, false);
        Room r = room(req.param("lsid"));
        JsonObject o = new JsonObject();
        if (r == null) {
            return BackendServer.fail(o, "no such live");
        }
        boolean entered = false;
        synchronized (store) {
            if (viewer != null && (r.kicked.contains(viewer.uid) || banned.getOrDefault(r.uid, new LinkedHashSet<>()).contains(viewer.uid))) {
                o.addProperty("success", true);
                o.addProperty("isKicked", true);
                o.addProperty("isForbid", r.silenced.contains(viewer.uid));
                o.addProperty("kickMsg", "You were removed from this room");
                return o;
            }
            if (viewer != null && "true".equals(req.param("isEnterLive")) && r.liveStatus == ON_AIR && !viewer.uid.equals(r.uid)) {
                entered = r.viewers.add(viewer.uid);
                r.people.add(viewer.uid);
            }
        }
        if (entered) {
            // The room hears of a viewer it counts now: the banner, the first viewers' faces, and a silenced one's state.
            JsonObject m = message(req, "enter", viewer, viewer.nickName + " came in");
            JsonArray faces = new JsonArray();
            synchronized (store) {
                m.addProperty("isForbid", r.silenced.contains(viewer.uid));
                for (String uid : r.viewers) {
                    if (faces.size() < 3) {
                        faces.add(server.publicView(req, store.users.get(uid), null));
                    }
                }
            }
            JsonObject head = new JsonObject();
            head.add("userFaces", faces);
            m.add("headUserFaces", head);
            tell(r, m);
            // ...and of the room's red packets (live.redpacks) still to grab, each from its sender, to the viewer too, who
            // joins the group only once this is answered.
            for (JsonElement e : seed("redpacks")) {
                JsonObject rp = e.getAsJsonObject();
                boolean left;
                synchronized (store) {
                    left = grabbed.getOrDefault(rp.get("redpackId").getAsString(), new LinkedHashSet<>()).size() < rp.get("count").getAsInt();
                }
                if (rp.get("lsid").getAsString().equals(r.lsid) && left) {
                    Store.User sender = store.users.get(rp.get("causeUid").getAsString());
                    JsonObject packet = message(req, "redpack", sender, sender.nickName + " sent a red packet");
                    packet.add("redpack", rp.deepCopy());
                    packet.add("toUser", server.publicView(req, viewer, null));
                    tell(r, packet);
                }
            }
        }
        o.addProperty("success", true);
        o.add("live", liveView(req, r, viewer));
        o.add("anchor", anchorView(req, store.users.get(r.uid), viewer, r));
        boolean forbid = viewer != null && r.silenced.contains(viewer.uid);
        o.addProperty("isForbid", forbid);
        o.addProperty("isKicked", false);
        o.addProperty("danmuPrice", DANMU_PRICE);
        o.addProperty("danmuCount", 0);
        synchronized (store) {
            o.addProperty("remainFire", viewer == null ? 0 : remainFire(viewer));
            o.add("guardWrapper", guardNow(req, r, viewer));
        }
        o.addProperty("pkOpen", true);
        o.addProperty("auctionRedpackOpen", true);
        o.addProperty("firstMsg", "Welcome to " + r.name);
        JsonObject pk = pkView(req, r);
        if (pk != null) {
            o.add("pkWrapper", pk);
        }
        JsonObject hb = new JsonObject();
        hb.addProperty("mineHuojingCount", viewer == null ? 0 : parse(viewer.diamond));
        hb.addProperty("fee", HB_FEE);
        hb.addProperty("minFee", HB_MIN_FEE);
        hb.addProperty("showThreshold", 0);
        hb.addProperty("joinThreshold", 0);
        o.add("fcRedPackWrapper", hb);
        // The room's web games (the more menu offers them): Feed the bull while its time runs.
        for (String game : new String[]{"winnerEight", "allGetFcOpen", "robRedpackOpen"}) {
            o.addProperty(game, r.games.has(game) && r.games.get(game).getAsBoolean());
        }
        JsonObject bull = r.games.getAsJsonObject("feedBull");
        long now = System.currentTimeMillis();
        if (bull != null && bull.get("startTime").getAsLong() <= now && now < bull.get("endTime").getAsLong()) {
            o.add("feedBullWrapper", bull.deepCopy());
        }
        if (viewer != null) {
            synchronized (store) {
                o.add("bigWinner", gameView(game("bigwinner"), viewer, "bigwinner"));
                o.add("fbGame", gameView(game("winfb"), viewer, "winfb"));
            }
        }
        return o;
    }

    /** LiveUserInfoContent with the anchor card of a user (anchor=uid), with the room they are live in. */
    private JsonElement anchorInfo(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User viewer = server.currentUser(req, false);
        String uid = req.param("anchor").isEmpty() ? req.param("uid") : req.param("anchor");
        Store.User u = store.users.get(uid);
        JsonObject o = new JsonObject();
        if (u == null) {
            return BackendServer.fail(o, "no such user");
        }
        Room r = roomOf(uid);
        o.addProperty("success", true);
        o.add("anchor", anchorView(req, u, viewer, r));
        if (r != null) {
            o.add("live", liveView(req, r, viewer));
            o.addProperty("isForbid", viewer != null && r.silenced.contains(viewer.uid));
        }
        return o;
    }

    /** The chat line of a viewer, kept with the room (a silenced viewer is refused). */
    private JsonElement recordChat(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        Room r = room(req.param("lsid"));
        if (r == null || req.param("content").isEmpty()) {
            return BackendServer.fail(new JsonObject(), "nothing to record");
        }
        synchronized (store) {
            if (r.silenced.contains(user.uid)) {
                return BackendServer.fail(new JsonObject(), "You are silenced in this room");
            }
            r.chats.add(user.uid + ":" + req.param("content"));
        }
        return BackendServer.ok();
    }

    /** A danmu costs danmuPrice fire tickets. */
    private JsonElement sendDanmu(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        Room r = room(req.param("lsid"));
        JsonObject o = new JsonObject();
        if (r == null || req.param("content").isEmpty()) {
            return BackendServer.fail(o, "Danmu needs a text");
        }
        synchronized (store) {
            if (user.ticketCount < DANMU_PRICE) {
                return BackendServer.fail(o, "Not enough fire tickets");
            }
            server.money.tickets(user, -DANMU_PRICE, "发送弹幕", r.uid);
            r.ticketAmount += DANMU_PRICE;
            r.givers.merge(user.uid, (long) DANMU_PRICE, Long::sum);
            r.chats.add(user.uid + ":" + req.param("content"));
        }
        tell(r, message(req, "danmaku", user, req.param("content")));
        return BackendServer.ok();
    }

    /** LiveGiftContent: the seed's gifts in one tab, the user's backpack and balances. */
    private JsonElement giftTabs(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        JsonArray gifts = new JsonArray();
        for (JsonElement e : store.gifts) {
            gifts.add(giftView(req, e.getAsJsonObject()));
        }
        JsonObject tab = new JsonObject();
        tab.addProperty("tabId", "default");
        tab.addProperty("tabName", "Gifts");
        tab.add("productList", gifts);
        JsonArray tabs = new JsonArray();
        tabs.add(tab);
        JsonObject pack = new JsonObject();
        pack.addProperty("tabId", "pack");
        pack.addProperty("tabName", "Backpack");
        JsonArray packed = new JsonArray();
        synchronized (store) {
            for (Map.Entry<String, Integer> e : backpack.getOrDefault(user.uid, new LinkedHashMap<>()).entrySet()) {
                if (e.getValue() > 0) {
                    JsonObject g = giftView(req, gift(e.getKey()));
                    g.addProperty("num", e.getValue());
                    g.addProperty("tabId", "pack");
                    packed.add(g);
                }
            }
        }
        pack.add("productList", packed);
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        if (!"true".equals(req.param("packOnly"))) {
            o.add("typeList", tabs);
        }
        o.add("pack", pack);
        balances(o, user);
        return o;
    }

    /** LiveGift of a seed gift with its counts (LiveSubGift, counts of the seed): small gifts go as a combo. */
    private JsonObject giftView(BackendServer.Request req, JsonObject g) {
        JsonObject o = new JsonObject();
        String id = g.get("id").getAsString();
        int ticket = g.get("ticket").getAsInt();
        o.addProperty("giftId", id);
        o.addProperty("name", g.get("name").getAsString());
        o.addProperty("pic", req.url(g.get("picUrl").getAsString()));
        o.addProperty("ticket", ticket);
        o.addProperty("tabId", "default");
        JsonArray subs = new JsonArray();
        for (JsonElement num : g.has("counts") ? g.getAsJsonArray("counts") : new JsonArray()) {
            JsonObject count = new JsonObject();
            count.addProperty("giftId", id);
            count.addProperty("num", num.getAsInt());
            count.addProperty("remark", g.get("name").getAsString());
            count.addProperty("isCombo", ticket < 100 ? 1 : 0);
            subs.add(count);
        }
        o.add("gifts", subs);
        return o;
    }

    private static void balances(JsonObject o, Store.User user) {
        o.addProperty("remainTicket", user.ticketCount);
        o.addProperty("remainFb", parse(user.diamond));
    }

    /**
     * LiveGiftContent: gives num of a gift to the room's anchor, paid in fire tickets (or
     * diamonds with consumeType fb); too little balance is refused.
     */
    private JsonElement giveGift(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        Room r = room(req.param("lsid"));
        JsonObject gift = gift(req.param("giftId"));
        JsonObject o = new JsonObject();
        int num = Math.max(1, req.intParam("num", 1));
        if (r == null || r.liveStatus != ON_AIR) {
            return BackendServer.fail(o, "The live has ended");
        }
        if (gift == null) {
            return BackendServer.fail(o, "No such gift");
        }
        long price = (long) gift.get("ticket").getAsInt() * num;
        boolean fb = "fb".equals(req.param("consumeType"));
        boolean fromPack = "pack".equals(req.param("consumeType"));
        synchronized (store) {
            Map<String, Integer> bag = backpack.getOrDefault(user.uid, new LinkedHashMap<>());
            if (fromPack) {
                if (bag.getOrDefault(gift.get("id").getAsString(), 0) < num) {
                    balances(o, user);
                    return BackendServer.fail(o, "Not so many in your backpack");
                }
                bag.put(gift.get("id").getAsString(), bag.get(gift.get("id").getAsString()) - num);
            } else if (fb ? parse(user.diamond) < price : user.ticketCount < price) {
                balances(o, user);
                return BackendServer.fail(o, fb ? "Not enough diamonds" : "Not enough fire tickets");
            }
            if (fb && !fromPack) {
                server.money.diamonds(user, -price, "Gift: " + gift.get("name").getAsString());
            } else if (!fromPack) {
                server.money.tickets(user, -price, "送礼物 " + gift.get("name").getAsString() + (num > 1 ? " x" + num : ""), r.uid);
            }
            r.ticketAmount += price;
            Long given = r.givers.get(user.uid);
            r.givers.put(user.uid, (given == null ? 0 : given) + price);
            if (fb && !fromPack) {
                r.fbGivers.merge(user.uid, price, Long::sum);
            }
        }
        String name = gift.get("name").getAsString();
        store.notice("gift", r.uid, user.uid, r.lsid, user.nickName + " gave " + num + " " + name);
        JsonObject im = new JsonObject();
        im.addProperty("type", "donate");
        // a gift with an animation plays it over the room for its lastDuration (any donate_type but gift and flame);
        // the others come as a combo card (gift)
        boolean animated = gift.has("resourceUrl");
        im.addProperty("donate_type", animated ? "svga" : "gift");
        if (animated) {
            im.addProperty("resourceUrl", req.url(gift.get("resourceUrl").getAsString()));
            im.addProperty("lastDuration", gift.get("lastDuration").getAsInt());
        }
        im.add("fromUser", server.publicView(req, user, null));
        im.addProperty("giftName", name);
        im.addProperty("giftPic", req.url(gift.get("picUrl").getAsString()));
        im.addProperty("num", num);
        im.addProperty("ticketAmount", r.ticketAmount);
        im.addProperty("lsid", r.lsid);
        im.addProperty("seq", parseLong(req.param("seq")));
        im.addProperty("comboTime", req.intParam("comboTime", 0));
        tell(r, im);
        o.addProperty("success", true);
        o.add("imMsg", im);
        balances(o, user);
        return o;
    }

    /**
     * A big gift's animation file, SVGA 1.x as SVGAParser reads it: a zip holding movie.spec, the movie's size, frame
     * rate and frames for the gift's lastDuration, with no images (the stand-in player draws nothing).
     */
    private static byte[] animation(JsonObject gift) {
        int fps = 20;
        String spec = "{\"ver\":\"1.1.0\",\"movie\":{\"viewBox\":{\"width\":750,\"height\":750},\"fps\":" + fps
                + ",\"frames\":" + gift.get("lastDuration").getAsInt() * fps / 1000 + "},\"images\":{},\"sprites\":[]}";
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("movie.spec"));
            zip.write(spec.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The end of a gift combo (type = the gift id). */
    private JsonElement endCombo(BackendServer.Request req) throws BackendServer.Forbidden {
        server.currentUser(req, true);
        if (room(req.param("lsid")) == null || gift(req.param("type")) == null) {
            return BackendServer.fail(new JsonObject(), "No such combo");
        }
        return BackendServer.ok();
    }

    /** A flame for the anchor: each user has FLAMES free flames a day; remainFire is what is left. */
    private JsonElement giveFire(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        Room r = room(req.param("lsid"));
        int num = Math.max(1, req.intParam("num", 1));
        JsonObject o = new JsonObject();
        if (r == null || r.liveStatus != ON_AIR) {
            return BackendServer.fail(o, "The live has ended");
        }
        synchronized (store) {
            int left = remainFire(user);
            if (left < num) {
                o.addProperty("remainFire", left);
                return BackendServer.fail(o, "No flames left, they come back over time");
            }
            flamesUsed.put(user.uid, FLAMES - left + num);
            r.fireAmount += num;
            Long given = r.flameGivers.get(user.uid);
            r.flameGivers.put(user.uid, (given == null ? 0 : given) + num);
            o.addProperty("remainFire", left - num);
        }
        JsonObject m = message(req, "donate", user, user.nickName + " lit " + num + (num == 1 ? " flame" : " flames"));
        m.addProperty("donate_type", "flame");
        m.addProperty("num", num);
        tell(r, m);
        o.addProperty("success", true);
        return o;
    }

    private int remainFire(Store.User user) {
        Integer used = flamesUsed.get(user.uid);
        return FLAMES - (used == null ? 0 : used);
    }

    private JsonObject gift(String id) {
        for (JsonElement e : store.gifts) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static double parse(String number) {
        try {
            return Double.parseDouble(number);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static long parseLong(String number) {
        try {
            return Long.parseLong(number);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** UserContent: the viewers in the room of groupId (the anchor first with withOwner=true). */
    private JsonElement onlineUsers(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User viewer = server.currentUser(req, false);
        Room r = roomByGroup(req.param("groupId"));
        if (r == null) {
            return BackendServer.fail(new JsonObject(), "no such room");
        }
        List<String> uids = new ArrayList<>();
        synchronized (store) {
            if ("true".equals(req.param("withOwner")) || "1".equals(req.param("withOwner"))) {
                uids.add(r.uid);
            }
            uids.addAll(r.viewers);
        }
        return users(req, uids, viewer, r);
    }

    /** UserContent of the users (userFaces), size at a time from start. */
    private JsonElement users(BackendServer.Request req, List<String> uids, Store.User viewer, Room r) {
        int start = Math.max(0, req.intParam("start", 0));
        int size = req.intParam("size", 20);
        if (size <= 0) {
            size = 20;
        }
        JsonArray users = new JsonArray();
        for (int i = start; i < uids.size() && i < start + size; i++) {
            Store.User u = store.users.get(uids.get(i));
            JsonObject o = anchorView(req, u, viewer, null);
            synchronized (store) {
                o.addProperty("isForbid", r.silenced.contains(u.uid));
            }
            users.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("userFaces", users);
        o.addProperty("lastPos", start + size >= uids.size() ? -1 : start + size);
        return o;
    }

    /** A share of the room counts for its heat. */
    private JsonElement share(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        Room r = room(req.param("lsid"));
        if (r == null) {
            return BackendServer.fail(new JsonObject(), "no such live");
        }
        synchronized (store) {
            r.shares++;
        }
        tell(r, message(req, "share_live", user, user.nickName + " shared the live"));
        return BackendServer.ok();
    }

    /** LiveContent: up to size other rooms on air after a room ended. */
    private JsonElement postRecom(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User viewer = server.currentUser(req, false);
        int size = req.intParam("size", 4);
        JsonArray lives = new JsonArray();
        List<Room> list = new ArrayList<>();
        synchronized (store) {
            for (Room r : rooms.values()) {
                if (r.liveStatus == ON_AIR && !r.lsid.equals(req.param("lsid")) && !r.uid.equals(req.param("anchorid"))) {
                    list.add(r);
                }
            }
        }
        for (int i = 0; i < list.size() && i < size; i++) {
            lives.add(liveView(req, list.get(i), viewer));
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("lives", lives);
        o.addProperty("lastPos", -1);
        return o;
    }

    /**
     * GrabRedPackContent: a share of a room's red packet (gifts into the backpack), once per user;
     * a user who never bought tickets (hasPay false) is sent to recharge first.
     */
    private JsonElement grabRedpack(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        JsonObject o = new JsonObject();
        synchronized (store) {
            boolean bought = server.money.boughtTickets(user);
            o.addProperty("hasPay", bought);
            JsonObject pack = null;
            for (JsonElement e : seed("redpacks")) {
                JsonObject rp = e.getAsJsonObject();
                if (rp.get("redpackId").getAsString().equals(req.param("redpackId")) && rp.get("lsid").getAsString().equals(req.param("lsid"))) {
                    pack = rp;
                }
            }
            if (pack == null) {
                return BackendServer.fail(o, "No such red packet");
            }
            if (!bought) {
                return BackendServer.fail(o, "Buy fire tickets once to grab red packets");
            }
            Set<String> takers = grabbed.computeIfAbsent(pack.get("redpackId").getAsString(), k -> new LinkedHashSet<>());
            if (takers.contains(user.uid)) {
                return BackendServer.fail(o, "You already grabbed this red packet");
            }
            if (takers.size() >= pack.get("count").getAsInt()) {
                return BackendServer.fail(o, "The red packet is all taken");
            }
            takers.add(user.uid);
            String giftId = pack.get("giftId").getAsString();
            int num = pack.get("num").getAsInt();
            Map<String, Integer> bag = backpack.computeIfAbsent(user.uid, k -> new LinkedHashMap<>());
            bag.put(giftId, bag.getOrDefault(giftId, 0) + num);
            o.addProperty("msg", "Grabbed " + num + " " + gift(giftId).get("name").getAsString());
        }
        o.addProperty("success", true);
        return o;
    }

    /**
     * Sends fcAmount of the user's FC (diamonds) and its fee to a host (toUid): a "fcRedPack" notice, and sent in a
     * room (lsid), the room's group hears of it for the receiver (toUser): the words (data) and the amount (seq).
     */
    private JsonElement sendFcRedPack(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        Store.User to = store.users.get(req.param("toUid"));
        double amount = parse(req.param("fcAmount"));
        JsonObject o = new JsonObject();
        if (to == null || to.uid.equals(user.uid)) {
            return BackendServer.fail(o, "No such host");
        }
        if (amount <= 0) {
            return BackendServer.fail(o, "Enter an amount");
        }
        double fee = Math.max(HB_MIN_FEE, amount * HB_FEE);
        synchronized (store) {
            if (parse(user.diamond) < amount + fee) {
                return BackendServer.fail(o, "Not enough FC");
            }
            server.money.diamonds(user, -amount - fee, "FC red packet to " + to.nickName);
            server.money.diamonds(to, amount, "FC red packet from " + user.nickName);
        }
        String msg = req.param("msg").isEmpty() ? "" : ": " + req.param("msg");
        store.notice("fcRedPack", to.uid, user.uid, req.param("lsid"), user.nickName + " sent you " + amount + " FC" + msg);
        Room r = room(req.param("lsid"));
        if (r != null) {
            JsonObject m = message(req, "fcRedPack", user, req.param("msg"));
            m.addProperty("seq", (long) amount);
            m.add("toUser", server.publicView(req, to, null));
            tell(r, m);
        }
        o.addProperty("success", true);
        o.addProperty("fcAmount", parse(user.diamond));
        return o;
    }

    /** GuardListContent: the room's guard now (the highest bid), its bid and place, and the guards so far. */
    private JsonElement guards(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User viewer = server.currentUser(req, false);
        Room r = room(req.param("lsid"));
        if (r == null) {
            return BackendServer.fail(new JsonObject(), "no such live");
        }
        int start = Math.max(0, req.intParam("start", 0));
        int size = req.intParam("size", 10);
        JsonObject data;
        JsonArray list = new JsonArray();
        synchronized (store) {
            List<JsonObject> history = guardHistory.computeIfAbsent(r.uid, k -> new ArrayList<>());
            data = guardNow(req, r, viewer);
            for (int i = history.size() - 1 - start; i >= 0 && list.size() < size; i--) {
                JsonObject g = history.get(i).deepCopy();
                g.add("guardUserWrapper", server.publicView(req, store.users.get(g.get("uid").getAsString()), viewer));
                g.add("liveUseWrapper", server.publicView(req, store.users.get(r.uid), viewer));
                list.add(g);
            }
            data.addProperty("lastPos", start + size >= history.size() ? -1 : start + size);
        }
        data.add("guardWrapperList", list);
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("rewardTip", "The guard's name shows in the room");
        o.add("data", data);
        return o;
    }

    /**
     * The host's guard now (Guard, as the room info's guardWrapper has it): its bid, the guard and
     * the host, and its place among the hosts' guards now by their bids (1 for the highest); without
     * a guard no uid, and the least bid. Called holding store.
     */
    private JsonObject guardNow(BackendServer.Request req, Room r, Store.User viewer) {
        List<JsonObject> history = guardHistory.getOrDefault(r.uid, new ArrayList<>());
        JsonObject now = history.isEmpty() ? null : history.get(history.size() - 1);
        JsonObject g = new JsonObject();
        g.addProperty("amount", now == null ? GUARD_BASE : now.get("amount").getAsInt());
        g.addProperty("lsid", r.lsid);
        g.addProperty("lsuid", r.uid);
        g.add("liveUseWrapper", server.publicView(req, store.users.get(r.uid), viewer));
        if (now != null) {
            g.addProperty("uid", now.get("uid").getAsString());
            g.addProperty("statement", now.get("statement").getAsString());
            g.add("guardUserWrapper", server.publicView(req, store.users.get(now.get("uid").getAsString()), viewer));
            int place = 1;
            for (List<JsonObject> other : guardHistory.values()) {
                if (!other.isEmpty() && other.get(other.size() - 1).get("amount").getAsInt() > now.get("amount").getAsInt()) {
                    place++;
                }
            }
            g.addProperty("place", place);
        }
        return g;
    }

    /** BecomeGuardContent: a bid of amount fire tickets for the host's guard, 10 over the last one. */
    private JsonElement haveGuard(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        Room r = room(req.param("lsid"));
        int amount = req.intParam("amount", 0);
        JsonObject o = new JsonObject();
        if (r == null || r.liveStatus != ON_AIR) {
            return BackendServer.fail(o, "The live has ended");
        }
        synchronized (store) {
            List<JsonObject> history = guardHistory.computeIfAbsent(r.uid, k -> new ArrayList<>());
            int least = history.isEmpty() ? GUARD_BASE : history.get(history.size() - 1).get("amount").getAsInt() + 10;
            if (amount < least) {
                return BackendServer.fail(o, "Bid at least " + least + " fire tickets");
            }
            if (user.ticketCount < amount) {
                return BackendServer.fail(o, "Not enough fire tickets");
            }
            server.money.tickets(user, -amount, "抢守护", r.uid);
            r.ticketAmount += amount;
            JsonObject g = new JsonObject();
            g.addProperty("uid", user.uid);
            g.addProperty("lsid", r.lsid);
            g.addProperty("lsuid", r.uid);
            g.addProperty("amount", amount);
            g.addProperty("statement", req.param("statement"));
            g.addProperty("createTime", System.currentTimeMillis());
            g.addProperty("liveStatus", r.liveStatus);
            history.add(g);
        }
        store.notice("live", r.uid, user.uid, r.lsid, user.nickName + " became your guard");
        o.addProperty("success", true);
        o.addProperty("msg", "You are the guard now");
        return o;
    }

    /** A game round (bigwinner or winfb): its pot and the user's joins, in fire tickets. */
    static class Game {
        int gid;
        int jackpot;
        final Map<String, Integer> joins = new LinkedHashMap<>();
    }

    private JsonObject gameView(Game g, Store.User user, String kind) {
        JsonObject d = new JsonObject();
        d.addProperty("gid", g.gid);
        d.addProperty("type", "bigwinner".equals(kind) ? 3 : 4);
        d.addProperty("status", 0);
        d.addProperty("countdownLeft", 0);
        d.addProperty("jackpotAmount", g.jackpot);
        d.addProperty("lotteryAmount", GAME_POT);
        d.addProperty("maxJoinTimes", GAME_MAX_JOINS);
        d.addProperty("dynamicJoinTimes", 5);
        if (user != null) {
            d.addProperty("hasJoinTimes", g.joins.getOrDefault(user.uid, 0));
            d.addProperty("ftBalance", user.ticketCount);
            d.addProperty("fbBalance", parse(user.diamond));
        }
        return d;
    }

    /** GameContent: the round open now. */
    private JsonElement gameStatus(BackendServer.Request req, String kind) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        JsonObject o = new JsonObject();
        synchronized (store) {
            o.add("data", gameView(game(kind), user, kind));
        }
        o.addProperty("success", true);
        return o;
    }

    /**
     * GameContent: amount into the round gid, fire tickets (bigwinner) or fire crystals (winfb, the user's diamonds);
     * a full pot is drawn to the last joiner (who gets it) and a new round opens. The room the board posts (lsid)
     * hears the round as it stands (big_winner_game with bigWinner, win_fb_game with fbGame), after a draw the new
     * round with who won in data.
     */
    private JsonElement joinGame(BackendServer.Request req, String kind) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        int amount = req.intParam("amount", 0);
        boolean fb = "winfb".equals(kind);
        Room r = room(req.param("lsid"));
        JsonObject o = new JsonObject();
        JsonObject m;
        synchronized (store) {
            Game g = game(kind);
            if (req.intParam("gid", -1) != g.gid) {
                return BackendServer.fail(o, "This round is over");
            }
            if (amount <= 0) {
                return BackendServer.fail(o, "Join with one ticket or more");
            }
            int joined = g.joins.getOrDefault(user.uid, 0);
            if (joined + amount > GAME_MAX_JOINS) {
                return BackendServer.fail(o, "You reached this round's limit");
            }
            if (fb ? parse(user.diamond) < amount : user.ticketCount < amount) {
                return BackendServer.fail(o, fb ? "余额不足: not enough fire crystals" : "Not enough fire tickets");
            }
            gameMoney(user, fb, -amount, "参与游戏");
            g.joins.put(user.uid, joined + amount);
            g.jackpot += amount;
            String msg = "Joined with " + amount;
            Game now = g;
            String won = null;
            if (g.jackpot >= GAME_POT) {
                gameMoney(user, fb, g.jackpot, "赢得奖池");
                msg = "You won the pot of " + g.jackpot;
                won = user.nickName + " won the pot of " + g.jackpot;
                now = new Game();
                now.gid = g.gid + 1;
                games.put(kind, now);
            }
            o.add("data", gameView(g, user, kind));
            o.addProperty("msg", msg);
            m = message(req, fb ? "win_fb_game" : "big_winner_game", user, won);
            m.add(fb ? "fbGame" : "bigWinner", gameView(now, null, kind));
        }
        if (r != null) {
            tell(r, m);
        }
        o.addProperty("success", true);
        return o;
    }

    /** Moves a game's amount in fire crystals (the user's diamonds) for the crystal game, else in fire tickets. */
    private void gameMoney(Store.User user, boolean fb, long amount, String remark) {
        if (fb) {
            server.money.diamonds(user, amount, remark);
        } else {
            server.money.tickets(user, amount, remark, null);
        }
    }

    private Game game(String kind) {
        return games.computeIfAbsent(kind, k -> {
            Game g = new Game();
            g.gid = "bigwinner".equals(k) ? 1 : 1001;
            return g;
        });
    }

    // ------------------------------------------------------------------ PK

    /** A PK between the rooms of two hosts. */
    static class Pk {
        String inviterUid;
        String invitedUid;
        String status;
        long start;
        long inviterStartTickets;
        long invitedStartTickets;
        String winnerUid;
        /** The invited host is ready for another round of this ended PK. */
        boolean ready;
        /** What each host's supporters had given when the PK started (its rank counts from there), by host uid. */
        final Map<String, Map<String, Long>> startSupport = new HashMap<>();
    }

    /** PkUserInfoContent: hosts on air to PK with (recommended, followed, or found by name or room number). */
    private JsonElement pkAnchors(BackendServer.Request req, String which) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        String key = req.param("key");
        JsonArray list = new JsonArray();
        List<Room> on = new ArrayList<>();
        synchronized (store) {
            for (Room r : rooms.values()) {
                Store.User a = store.users.get(r.uid);
                boolean match = "focus".equals(which) ? user.follows.contains(a.uid)
                        : !"find".equals(which) || (!key.isEmpty() && (a.nickName.toLowerCase().contains(key.toLowerCase()) || String.valueOf(a.roomId).equals(key)));
                if (r.liveStatus == ON_AIR && !r.uid.equals(user.uid) && match) {
                    on.add(r);
                }
            }
        }
        for (Room r : on) {
            list.add(pkUser(req, r));
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("liveUsers", list);
        return o;
    }

    private JsonObject pkUser(BackendServer.Request req, Room r) {
        Store.User a = store.users.get(r.uid);
        JsonObject o = new JsonObject();
        o.addProperty("uid", a.uid);
        o.addProperty("nickName", a.nickName);
        o.addProperty("picAddress", req.url(a.picAddress));
        o.addProperty("lsid", r.lsid);
        o.addProperty("fansCount", store.fansCount(a.uid));
        o.addProperty("huoNiuId", a.roomId);
        synchronized (store) {
            o.addProperty("ticket", r.ticketAmount);
            o.addProperty("onLineCount", r.online());
            Pk pk = pkOf(a.uid);
            // PkUserInfo.liveStatus: 1 free to PK, 2 in a PK, 3 takes no PK
            o.addProperty("liveStatus", pk != null ? 2 : pkOff.contains(a.uid) ? 3 : 1);
            o.addProperty("btn_status", pk == null && !pkOff.contains(a.uid));
        }
        return o;
    }

    /** The PK the host is in (not ended, refused or cancelled), else null. */
    private Pk pkOf(String uid) {
        for (Pk pk : pks) {
            if ((uid.equals(pk.inviterUid) || uid.equals(pk.invitedUid)) && !isOver(pk)) {
                return pk;
            }
        }
        return null;
    }

    private static boolean isOver(Pk pk) {
        return "pkEnd".equals(pk.status) || "pkRefused".equals(pk.status) || "pkCancel".equals(pk.status);
    }

    /** PkSignContent: the key to join the invited host's room (invitedUid) for the PK stream. */
    private JsonElement pkAuthentic(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        Room other = roomOf(req.param("invitedUid"));
        JsonObject o = new JsonObject();
        if (other == null || roomOf(user.uid) == null) {
            return BackendServer.fail(o, "The host is not live");
        }
        JsonObject sign = new JsonObject();
        sign.addProperty("roomId", other.roomId);
        sign.addProperty("lsid", other.lsid);
        sign.addProperty("pkAuthenticKey", Integer.toHexString((user.uid + ":" + other.lsid).hashCode()));
        o.addProperty("success", true);
        o.add("pkAuthenticWrapper", sign);
        return o;
    }

    /** Invites a host on air (invitedUid) to a PK from the user's room lsid. */
    private JsonElement pkInvite(BackendServer.Request req, String status) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        return invite(user, room(req.param("lsid")), store.users.get(req.param("invitedUid")), status);
    }

    private JsonObject invite(Store.User user, Room mine, Store.User invited, String status) {
        JsonObject o = new JsonObject();
        if (mine == null || !mine.uid.equals(user.uid) || mine.liveStatus != ON_AIR) {
            return BackendServer.fail(o, "Go live first");
        }
        if (invited == null || invited.uid.equals(user.uid) || roomOf(invited.uid) == null) {
            return BackendServer.fail(o, "The host is not live");
        }
        synchronized (store) {
            if (pkOff.contains(invited.uid)) {
                return BackendServer.fail(o, "The host takes no PK now");
            }
            if (pkOf(user.uid) != null || pkOf(invited.uid) != null) {
                return BackendServer.fail(o, "The host is in a PK");
            }
            Pk pk = new Pk();
            pk.inviterUid = user.uid;
            pk.invitedUid = invited.uid;
            pk.status = status;
            pks.add(pk);
        }
        store.notice("live", invited.uid, user.uid, mine.lsid, user.nickName + " invites you to a PK");
        o.addProperty("success", true);
        return o;
    }

    /**
     * A random PK from the user's room lsid: with a host on air who asked within PK_WAIT_MILLIS and is in no PK, the
     * two are matched and the PK starts (pkMatch, the user as inviter); else the user waits that long.
     */
    private JsonElement pkRandom(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        Room mine = room(req.param("lsid"));
        if (mine == null || !mine.uid.equals(user.uid) || mine.liveStatus != ON_AIR) {
            return BackendServer.fail(new JsonObject(), "Go live first");
        }
        long now = System.currentTimeMillis();
        synchronized (store) {
            if (pkOf(user.uid) != null) {
                return BackendServer.fail(new JsonObject(), "The host is in a PK");
            }
            pkWaiting.values().removeIf(asked -> now - asked >= PK_WAIT_MILLIS);
            pkWaiting.remove(user.uid);
            for (String uid : pkWaiting.keySet()) {
                if (roomOf(uid) != null && pkOf(uid) == null) {
                    pkWaiting.remove(uid);
                    Pk pk = new Pk();
                    pk.inviterUid = user.uid;
                    pk.invitedUid = uid;
                    pk.status = "pkMatch";
                    start(pk);
                    pks.add(pk);
                    return BackendServer.ok();
                }
            }
            pkWaiting.put(user.uid, now);
        }
        return BackendServer.ok();
    }

    /** The invited host answers the PK (accept or refuse). */
    private JsonElement pkAnswer(BackendServer.Request req, String status) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        JsonObject o = new JsonObject();
        synchronized (store) {
            Pk pk = pkOf(user.uid);
            if (pk == null || !user.uid.equals(pk.invitedUid)) {
                return BackendServer.fail(o, "No PK invitation");
            }
            pk.status = status;
            if (!"pkRefused".equals(status)) {
                start(pk);
            }
        }
        o.addProperty("success", true);
        return o;
    }

    /** The PK's time and scores start now. */
    private void start(Pk pk) {
        pk.start = System.currentTimeMillis();
        pk.inviterStartTickets = roomOf(pk.inviterUid).ticketAmount;
        pk.invitedStartTickets = roomOf(pk.invitedUid).ticketAmount;
        pk.startSupport.put(pk.inviterUid, supporters(roomOf(pk.inviterUid), "ticket"));
        pk.startSupport.put(pk.invitedUid, supporters(roomOf(pk.invitedUid), "ticket"));
    }

    /** The last PK the host was in, else null. */
    private Pk lastPk(String uid) {
        for (int i = pks.size() - 1; i >= 0; i--) {
            if (uid.equals(pks.get(i).inviterUid) || uid.equals(pks.get(i).invitedUid)) {
                return pks.get(i);
            }
        }
        return null;
    }

    /** The invited host of a PK that ended is ready for another round ("准备"). */
    private JsonElement pkReady(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        synchronized (store) {
            Pk pk = lastPk(user.uid);
            if (pk == null || !"pkEnd".equals(pk.status) || !user.uid.equals(pk.invitedUid)) {
                return BackendServer.fail(new JsonObject(), "No PK to play again");
            }
            pk.ready = true;
        }
        return BackendServer.ok();
    }

    /** The inviter of a PK that ended plays it again ("再战一次"), once the invited host is ready. */
    private JsonElement pkAgain(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        synchronized (store) {
            Pk pk = lastPk(user.uid);
            if (pk == null || !"pkEnd".equals(pk.status) || !user.uid.equals(pk.inviterUid)) {
                return BackendServer.fail(new JsonObject(), "No PK to play again");
            }
            if (!pk.ready) {
                return BackendServer.fail(new JsonObject(), "The host is not ready yet");
            }
            if (roomOf(pk.inviterUid) == null || roomOf(pk.invitedUid) == null) {
                return BackendServer.fail(new JsonObject(), "The host is not live");
            }
            if (pkOf(pk.invitedUid) != null) {
                return BackendServer.fail(new JsonObject(), "The host is in a PK");
            }
            pk.status = "pkAgain";
            pk.ready = false;
            pk.winnerUid = null;
            start(pk);
        }
        return BackendServer.ok();
    }

    /**
     * Cancels or ends the user's PK; an ended PK goes to the host whose room took more tickets meanwhile. A host
     * also leaves (cancels) a PK that has ended.
     */
    private JsonElement pkStop(BackendServer.Request req, String status) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        JsonObject o = new JsonObject();
        synchronized (store) {
            Pk pk = pkOf(user.uid);
            Pk last = lastPk(user.uid);
            if (pk == null && "pkCancel".equals(status) && last != null && "pkEnd".equals(last.status)) {
                pk = last;
            }
            if (pk == null) {
                return BackendServer.fail(o, "Not in a PK");
            }
            if ("pkEnd".equals(status)) {
                long a = pkScore(pk, true);
                long b = pkScore(pk, false);
                pk.winnerUid = a == b ? "" : a > b ? pk.inviterUid : pk.invitedUid;
            }
            pk.status = status;
        }
        o.addProperty("success", true);
        return o;
    }

    private long pkScore(Pk pk, boolean inviter) {
        Room r = roomOf(inviter ? pk.inviterUid : pk.invitedUid);
        return r == null ? 0 : r.ticketAmount - (inviter ? pk.inviterStartTickets : pk.invitedStartTickets);
    }

    /** Whether the host takes PK invitations (type 1) or not (0). */
    private JsonElement pkOrNot(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        synchronized (store) {
            if ("0".equals(req.param("type"))) {
                pkOff.add(user.uid);
            } else {
                pkOff.remove(user.uid);
            }
        }
        return BackendServer.ok();
    }

    /** ResultInfoContent: tk_check whether the host takes PK invitations. */
    private JsonElement searchPkOrNot(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        JsonObject o = BackendServer.ok();
        synchronized (store) {
            o.addProperty("tk_check", !pkOff.contains(user.uid));
        }
        return o;
    }

    /** PkGame of the PK the room's host is in, else null. */
    private JsonObject pkView(BackendServer.Request req, Room r) {
        synchronized (store) {
            Pk pk = pkOf(r.uid);
            if (pk == null || pk.start == 0) {
                return null;
            }
            JsonObject o = new JsonObject();
            o.addProperty("pkStatus", pk.status);
            JsonObject a = pkUser(req, roomOf(pk.inviterUid));
            a.addProperty("ticket", pkScore(pk, true));
            JsonObject b = pkUser(req, roomOf(pk.invitedUid));
            b.addProperty("ticket", pkScore(pk, false));
            o.add("anchorInfo", a);
            o.add("invitedAnchorInfo", b);
            o.add("pkTopUsers", pkGivers(req, pk, pk.inviterUid));
            o.add("pkInvitedTopUsers", pkGivers(req, pk, pk.invitedUid));
            o.addProperty("endRemainingTime", Math.max(0, PK_MILLIS - (System.currentTimeMillis() - pk.start)));
            return o;
        }
    }

    /** PkUserInfo of who gave to the host's room in the PK, most first; ticket is what they gave. */
    private JsonArray pkGivers(BackendServer.Request req, Pk pk, String uid) {
        List<Map.Entry<String, Long>> given = new ArrayList<>();
        for (Map.Entry<String, Long> g : pkSupport(pk, uid).entrySet()) {
            if (g.getValue() > 0) {
                given.add(g);
            }
        }
        given.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Long> g : given) {
            Store.User u = store.users.get(g.getKey());
            JsonObject o = new JsonObject();
            o.addProperty("uid", u.uid);
            o.addProperty("nickName", u.nickName);
            o.addProperty("picAddress", req.url(u.picAddress));
            o.addProperty("ticket", g.getValue());
            list.add(o);
        }
        return list;
    }

    // ------------------------------------------------------------------ auction red envelopes

    /** An auctioned red envelope of the seed (live.auctions): the num highest bids win it. */
    private JsonObject auctionView(JsonObject a, Store.User user) {
        String id = a.get("auctionId").getAsString();
        List<Integer> bids = bids(id);
        int num = a.get("num").getAsInt();
        Map<String, Integer> byUser = auctionBids.getOrDefault(id, new LinkedHashMap<>());
        JsonObject o = new JsonObject();
        o.addProperty("auctionId", id);
        o.addProperty("num", String.valueOf(num));
        o.addProperty("amount", a.get("amount").getAsString());
        o.addProperty("maxAmount", bids.isEmpty() ? a.get("startAmount").getAsString() : String.valueOf(bids.get(0)));
        o.addProperty("minAmount", bids.isEmpty() ? "暂无" : String.valueOf(bids.get(Math.min(num, bids.size()) - 1)));
        Integer mine = byUser.get(user.uid);
        o.addProperty("myAmount", mine == null ? "未参与" : String.valueOf(mine));
        o.addProperty("myRanking", mine == null ? "" : String.valueOf(bids.indexOf(mine) + 1));
        return o;
    }

    /** The bids on an auction, highest first. */
    private List<Integer> bids(String auctionId) {
        List<Integer> bids = new ArrayList<>(auctionBids.getOrDefault(auctionId, new LinkedHashMap<>()).values());
        bids.sort((x, y) -> y - x);
        return bids;
    }

    private JsonObject auction(String id) {
        for (JsonElement e : seed("auctions")) {
            if (e.getAsJsonObject().get("auctionId").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private void auctionBalance(JsonObject o, Store.User user) {
        o.addProperty("fcAmount", String.valueOf((long) parse(user.diamond)));
        o.addProperty("auctionFee", String.valueOf(AUCTION_FEE));
        o.addProperty("checkErrMsg", "No FC to bid with");
    }

    /** AuctionRedListContent: the red envelopes up for auction, size at a time from start. */
    private JsonElement auctions(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        JsonArray all = seed("auctions");
        int start = Math.max(0, req.intParam("start", 0));
        int size = req.intParam("size", 30);
        JsonArray list = new JsonArray();
        JsonObject o = new JsonObject();
        synchronized (store) {
            for (int i = start; i < all.size() && i < start + size; i++) {
                list.add(auctionView(all.get(i).getAsJsonObject(), user));
            }
            auctionBalance(o, user);
        }
        o.addProperty("success", true);
        o.add("auctionRedPackList", list);
        o.addProperty("total", all.size());
        o.addProperty("lastPos", start + size >= all.size() ? -1 : start + size);
        return o;
    }

    /**
     * AuctionRedListContent: the user's bid (amount, in FC) on an envelope: it must top their last
     * bid and, once num bids are in, the lowest winning one; it takes the difference and the fee.
     */
    private JsonElement bid(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        JsonObject a = auction(req.param("auctionId"));
        int amount = req.intParam("amount", 0);
        JsonObject o = new JsonObject();
        if (a == null) {
            return BackendServer.fail(o, "No such red envelope");
        }
        synchronized (store) {
            auctionBalance(o, user);
            String id = a.get("auctionId").getAsString();
            Map<String, Integer> byUser = auctionBids.computeIfAbsent(id, k -> new LinkedHashMap<>());
            int mine = byUser.getOrDefault(user.uid, 0);
            List<Integer> bids = bids(id);
            int num = a.get("num").getAsInt();
            int least = Math.max(a.get("startAmount").getAsInt(), mine + 1);
            if (byUser.containsKey(user.uid)) {
                bids.remove(Integer.valueOf(mine));
            }
            if (bids.size() >= num) {
                least = Math.max(least, bids.get(num - 1) + 1);   // the lowest winning bid of the others
            }
            if (amount < least) {
                o.addProperty("auctionStatus", "0");
                o.add("currAuctionRedPack", auctionView(a, user));
                return BackendServer.fail(o, "Bid at least " + least + " FC");
            }
            double cost = amount - mine + AUCTION_FEE;
            if (parse(user.diamond) < cost) {
                o.addProperty("auctionStatus", "0");
                o.add("currAuctionRedPack", auctionView(a, user));
                return BackendServer.fail(o, "Not enough FC");
            }
            server.money.diamonds(user, -cost, "Auction bid");
            byUser.put(user.uid, amount);
            auctionBalance(o, user);
            o.add("currAuctionRedPack", auctionView(a, user));
        }
        o.addProperty("success", true);
        o.addProperty("auctionStatus", "1");
        o.addProperty("msg", "Bid placed");
        return o;
    }

    /** AuctionRedListContent: the bids on an envelope, highest first (rankingList). */
    private JsonElement ranking(BackendServer.Request req) throws BackendServer.Forbidden {
        server.currentUser(req, true);
        if (auction(req.param("auctionId")) == null) {
            return BackendServer.fail(new JsonObject(), "No such red envelope");
        }
        int start = Math.max(0, req.intParam("start", 0));
        int size = req.intParam("size", 30);
        JsonArray list = new JsonArray();
        List<Integer> bids;
        synchronized (store) {
            bids = bids(req.param("auctionId"));
        }
        for (int i = start; i < bids.size() && i < start + size; i++) {
            list.add(bids.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("rankingList", list);
        o.addProperty("lastPos", start + size >= bids.size() ? -1 : start + size);
        return o;
    }

    // ------------------------------------------------------------------ going live

    /** LivePosterAvailableContent: hosts may go live, with their last cover; others are refused. */
    private JsonElement beforeLive(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        JsonObject o = new JsonObject();
        o.addProperty("isAnchor", user.isAnchor);
        if (!user.isAnchor) {
            return BackendServer.fail(o, "Only hosts can go live");
        }
        List<JsonObject> list = postersOf(user);
        o.addProperty("success", true);
        o.addProperty("poster", list.isEmpty() ? "" : req.url(list.get(list.size() - 1).get("url").getAsString()));
        o.addProperty("chatRoomId", "");
        o.addProperty("hardCodeAble", false);
        JsonObject publish = new JsonObject();
        publish.addProperty("publishSource", "tencent");
        publish.addProperty("publishUrl", "");
        publish.addProperty("bitRate", 1200);
        publish.addProperty("fps", 20);
        o.add("publish", publish);
        return o;
    }

    /** The user's covers (Poster): those of the seed (live.posters), then those of their rooms. */
    private List<JsonObject> postersOf(Store.User user) {
        synchronized (store) {
            List<JsonObject> list = posters.get(user.uid);
            if (list == null) {
                list = new ArrayList<>();
                for (JsonElement e : seed("posters")) {
                    if (e.getAsJsonObject().get("uid").getAsString().equals(user.uid)) {
                        addPoster(list, user, e.getAsJsonObject().get("url").getAsString());
                    }
                }
                for (Room r : rooms.values()) {
                    if (r.uid.equals(user.uid)) {
                        addPoster(list, user, r.imageUrl);
                    }
                }
                posters.put(user.uid, list);
            }
            return list;
        }
    }

    private void addPoster(List<JsonObject> list, Store.User user, String url) {
        for (JsonObject p : list) {
            if (p.get("url").getAsString().equals(url)) {
                return;
            }
        }
        JsonObject p = new JsonObject();
        p.addProperty("posterId", String.valueOf(nextPoster++));
        p.addProperty("url", url);
        p.addProperty("hostUid", user.uid);
        p.addProperty("createTime", System.currentTimeMillis());
        p.addProperty("status", 1);
        list.add(p);
    }

    /** PosterContent: the user's covers. */
    private JsonElement posters(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        JsonArray list = new JsonArray();
        for (JsonObject p : postersOf(user)) {
            JsonObject copy = p.deepCopy();
            copy.addProperty("url", req.url(p.get("url").getAsString()));
            list.add(copy);
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("posters", list);
        return o;
    }

    /** Deletes the user's covers named in posterId (ids joined with commas). */
    private JsonElement deletePosters(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        List<String> ids = new ArrayList<>();
        for (String id : req.param("posterId").split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        if (ids.isEmpty()) {
            return BackendServer.fail(new JsonObject(), "No cover chosen");
        }
        List<JsonObject> list = postersOf(user);
        synchronized (store) {
            list.removeIf(p -> ids.contains(p.get("posterId").getAsString()));
        }
        return BackendServer.ok();
    }

    /**
     * LiveUserInfoContent of a new room of a host, with its cover and TIM group; a room the host
     * still had on air ends. Followers get a "live" notice.
     */
    private JsonElement create(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        JsonObject o = new JsonObject();
        if (!user.isAnchor) {
            return BackendServer.fail(o, "Only hosts can go live");
        }
        String poster = req.param("posterUrl");
        if (poster.isEmpty() || req.param("chatRoomId").isEmpty()) {
            return BackendServer.fail(o, "A cover and a chat room are needed");
        }
        Room r = new Room();
        synchronized (store) {
            for (Room old : rooms.values()) {
                if (old.uid.equals(user.uid) && old.liveStatus == ON_AIR) {
                    old.liveStatus = ENDED;
                    old.endTime = System.currentTimeMillis();
                }
            }
            r.lsid = "l" + nextLsid++;
            r.uid = user.uid;
            r.name = req.param("name").isEmpty() ? user.nickName + "'s live" : req.param("name");
            r.roomId = user.roomId;
            r.chatroomId = req.param("chatRoomId");
            String base = req.url("");
            r.imageUrl = poster.startsWith(base) ? poster.substring(base.length()) : poster;
            r.liveStatus = ON_AIR;
            r.startTime = System.currentTimeMillis();
            rooms.put(r.lsid, r);
            addPoster(postersOf(user), user, r.imageUrl);
        }
        for (Store.User fan : new ArrayList<>(store.users.values())) {
            if (fan.follows.contains(user.uid)) {
                store.notice("live", fan.uid, user.uid, r.lsid, user.nickName + " is live: " + r.name);
            }
        }
        o.addProperty("success", true);
        o.add("live", liveView(req, r, user));
        o.add("anchor", anchorView(req, user, user, r));
        return o;
    }

    /** BeautyStickerContent: the stickers of the seed (live.stickers). */
    private JsonElement stickers(BackendServer.Request req) throws BackendServer.Forbidden {
        server.currentUser(req, true);
        JsonArray list = new JsonArray();
        for (JsonElement e : seed("stickers")) {
            JsonObject st = e.getAsJsonObject().deepCopy();
            st.addProperty("pic", req.url(st.get("pic").getAsString()));
            st.addProperty("resource", req.url(st.get("resource").getAsString()));
            list.add(st);
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("liveUsers", list);
        return o;
    }

    /** LiveUserInfoContent of the room its host ended (others may not end it). */
    private JsonElement endLive(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        Room r = room(req.param("lsid"));
        JsonObject o = new JsonObject();
        if (r == null || !r.uid.equals(user.uid)) {
            return BackendServer.fail(o, "Not your live");
        }
        boolean ended = false;
        synchronized (store) {
            if (r.liveStatus == ON_AIR) {
                r.liveStatus = ENDED;
                r.endTime = System.currentTimeMillis();
                r.viewers.clear();
                ended = true;
            }
        }
        if (ended) {
            // The room's group is deleted: the IM service tells its members by a group system notice.
            JsonObject deleted = new JsonObject();
            deleted.addProperty("groupSystem", "delete");
            deleted.addProperty("opUser", user.uid);
            group.accept(r.chatroomId, deleted);
        }
        o.addProperty("success", true);
        o.add("live", liveView(req, r, user));
        o.add("anchor", anchorView(req, user, user, r));
        return o;
    }

    /** FireIncomeContent: what a room took, with its givers (of tickets, or of flames with type fire) by amount. */
    private JsonElement liveBill(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        Room r = room(req.param("lsid"));
        JsonObject o = new JsonObject();
        if (r == null || !r.uid.equals(user.uid)) {
            return BackendServer.fail(o, "Not your live");
        }
        List<Map.Entry<String, Long>> givers;
        synchronized (store) {
            givers = new ArrayList<>(("fire".equals(req.param("type")) ? r.flameGivers : r.givers).entrySet());
            o.addProperty("totalTicketAmount", r.ticketAmount);
            o.addProperty("totalFireAmount", r.fireAmount);
            o.addProperty("totalIncomeTicketAmount", r.ticketAmount);
        }
        givers.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JsonArray fans = new JsonArray();
        for (Map.Entry<String, Long> g : givers) {
            JsonObject fan = anchorView(req, store.users.get(g.getKey()), user, null);
            fan.addProperty("fire".equals(req.param("type")) ? "outFireAmount" : "outTicketAmount", g.getValue());
            fans.add(fan);
        }
        o.addProperty("success", true);
        o.addProperty("totalFBAmount", 0);
        o.add("fans", fans);
        o.addProperty("lastPos", -1);
        return o;
    }

    /**
     * A page of the room ?lsid (else of ?anchorId's room on air) and for a rank its supporters by
     * what they gave, most first: kind ticket (gifts' and danmaku's fire tickets and guard bids), fire (flames)
     * or fb (gifts paid in diamonds) in that room; all, what each gave in all the lives of the
     * host ?anchorId or of the user ?uid; pk, in the PK of the host ?anchorId (its last one) since
     * it started. A kind of null is a room's game page: the room and its player (?uid, which the web view adds).
     */
    private BackendServer.Raw rankPage(BackendServer.Request req, String title, String kind) {
        Store.User host = store.users.get(req.param("all".equals(kind) && req.param("anchorId").isEmpty() ? "uid" : "anchorId"));
        Room r = room(req.param("lsid"));
        r = r == null && host != null ? roomOf(host.uid) : r;
        Map<String, Long> given = new HashMap<>();
        synchronized (store) {
            if ("all".equals(kind)) {
                if (host == null) {
                    return null;
                }
                for (Room each : rooms.values()) {
                    if (each.uid.equals(host.uid)) {
                        supporters(each, "ticket").forEach((uid, n) -> given.merge(uid, n, Long::sum));
                    }
                }
            } else if ("pk".equals(kind)) {
                if (host == null) {
                    return null;
                }
                Pk pk = lastPk(host.uid);
                if (pk != null && pk.startSupport.containsKey(host.uid)) {
                    given.putAll(pkSupport(pk, host.uid));
                }
            } else if (r == null) {
                return null;
            } else if (kind != null) {
                given.putAll(supporters(r, kind));
            }
        }
        Store.User of = r != null && !"all".equals(kind) && !"pk".equals(kind) ? store.users.get(r.uid) : host;
        StringBuilder list = new StringBuilder("<ol id=\"rank\">");
        given.entrySet().stream().filter(e -> e.getValue() > 0).sorted((a, b) -> Long.compare(b.getValue(), a.getValue()))
                .forEach(e -> list.append("<li>").append(SettingsArea.esc(store.users.get(e.getKey()).nickName)).append(" ").append(e.getValue()).append("</li>"));
        Store.User player = store.users.get(req.param("uid"));
        return SettingsArea.page(title, (kind == null ? "In the room of " : "Who gave most to ") + of.nickName + " (room " + of.roomId + ").",
                kind != null ? list.append("</ol>").toString() : player == null ? "" : "<p id=\"user\">Playing: " + SettingsArea.esc(player.nickName) + "</p>\n");
    }

    /** The live rooms' game community (the app config's fire_game_room_url, Friends in a room's more menu) of the user ?app_uid. */
    private BackendServer.Raw friendsPage(BackendServer.Request req) {
        Store.User user = store.users.get(req.param("app_uid"));
        return user == null ? null : SettingsArea.page("Friends", "The game community of the live rooms: players to meet and play with.",
                "<p id=\"user\">" + SettingsArea.esc(user.nickName) + "</p>\n");
    }

    /** The page a room's share links to (?lsid=; SettingsArea.page): its name, its host, and whether it is on air. */
    private BackendServer.Raw sharePage(BackendServer.Request req) {
        Room r = room(req.param("lsid"));
        Store.User host;
        synchronized (store) {
            host = r == null ? null : store.users.get(r.uid);
        }
        return host == null ? null : SettingsArea.page(r.name, "The live room of " + host.nickName + " (room " + r.roomId + ").",
                "<p id=\"live\">" + (r.liveStatus == ON_AIR ? "On air, " + r.onlineCount + " watching" : "The live has ended") + "</p>\n");
    }

    /** What each supporter gave to the host's room in the PK since it started. Call with the store locked. */
    private Map<String, Long> pkSupport(Pk pk, String uid) {
        Map<String, Long> given = supporters(roomOf(uid), "ticket");
        pk.startSupport.getOrDefault(uid, new HashMap<>()).forEach((giver, n) -> given.merge(giver, -n, Long::sum));
        return given;
    }

    /** What each supporter gave in room r, of kind ticket (gifts, danmaku and guard bids), fire or fb. Call with the store locked. */
    private Map<String, Long> supporters(Room r, String kind) {
        Map<String, Long> given = new HashMap<>("fire".equals(kind) ? r.flameGivers : "fb".equals(kind) ? r.fbGivers : r.givers);
        if ("ticket".equals(kind)) {
            for (JsonObject guard : guardHistory.getOrDefault(r.uid, new ArrayList<>())) {
                if (r.lsid.equals(guard.get("lsid").getAsString())) {
                    given.merge(guard.get("uid").getAsString(), guard.get("amount").getAsLong(), Long::sum);
                }
            }
        }
        return given;
    }

    // ------------------------------------------------------------------ moderation

    /**
     * Silence/unsilence (fanUid) or kick/unban (fanId) a user in the room: its host may, and its guard
     * now all but unban (what guard management and a viewer's card offer a guard); the user hears of
     * it by a "live" notice, the room's group by forbid (isKicked for a kick) or unforbid naming the user.
     */
    private JsonElement moderate(BackendServer.Request req, String key, boolean silence, boolean on) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        Room r = room(req.param("lsid"));
        Store.User fan = store.users.get(req.param(key));
        JsonObject o = new JsonObject();
        boolean guard;
        synchronized (store) {
            List<JsonObject> guards = r == null ? null : guardHistory.get(r.uid);
            guard = (silence || on) && guards != null && !guards.isEmpty() && guards.get(guards.size() - 1).get("uid").getAsString().equals(user.uid);
        }
        if (r == null || !r.uid.equals(user.uid) && !guard) {
            return BackendServer.fail(o, "Only the host can do this");
        }
        if (fan == null || fan.uid.equals(user.uid) || fan.uid.equals(r.uid)) {
            return BackendServer.fail(o, "No such viewer");
        }
        synchronized (store) {
            Set<String> set = silence ? r.silenced : "forever".equals(req.param("type"))
                    ? banned.computeIfAbsent(r.uid, k -> new LinkedHashSet<>()) : r.kicked;
            if (on) {
                set.add(fan.uid);
                if (!silence) {
                    r.viewers.remove(fan.uid);
                }
            } else {
                set.remove(fan.uid);
            }
        }
        String what = silence ? (on ? "silenced you" : "let you speak again") : (on ? "removed you from the room" : "let you back in");
        store.notice("live", fan.uid, user.uid, r.lsid, user.nickName + " " + what);
        if (silence || on) {
            JsonObject m = message(req, on ? "forbid" : "unforbid", fan, fan.nickName + (silence ? (on ? " was silenced" : " may speak again") : " was removed from the room"));
            m.addProperty(silence ? "isForbid" : "isKicked", on);
            tell(r, m);
        }
        return BackendServer.ok();
    }

    /** UserContent: the silenced users of the room of groupId. */
    private JsonElement silencedList(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        Room r = roomByGroup(req.param("groupId"));
        if (r == null) {
            return BackendServer.fail(new JsonObject(), "no such room");
        }
        synchronized (store) {
            return users(req, new ArrayList<>(r.silenced), user, r);
        }
    }

    /** UserContent: the users kicked from the room (type only) or from all the host's lives (forever). */
    private JsonElement kickedList(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        Room r = room(req.param("lsid"));
        if (r == null) {
            return BackendServer.fail(new JsonObject(), "no such live");
        }
        synchronized (store) {
            Set<String> set = "forever".equals(req.param("type")) ? banned.getOrDefault(r.uid, new LinkedHashSet<>()) : r.kicked;
            return users(req, new ArrayList<>(set), user, r);
        }
    }

    // ------------------------------------------------------------------ the room's group

    /** ImExtUserInfo of type from the user (fromUser), with data as its text. */
    private JsonObject message(BackendServer.Request req, String type, Store.User from, String data) {
        JsonObject m = new JsonObject();
        m.addProperty("type", type);
        m.add("fromUser", server.publicView(req, from, null));
        m.addProperty("data", data);
        return m;
    }

    /** Sends m to the room's TIM group with the room's figures as the app reads them: tickets, flames and viewers online. */
    private void tell(Room r, JsonObject m) {
        synchronized (store) {
            m.addProperty("lsid", r.lsid);
            m.addProperty("ticketAmount", r.ticketAmount);
            m.addProperty("fireAmount", r.fireAmount);
            m.addProperty("onlineCount", r.online());
        }
        group.accept(r.chatroomId, m);
    }

    // ------------------------------------------------------------------ views

    /** An array of this area's seed key "live". */
    JsonArray seed(String key) {
        JsonObject live = store.seed.has("live") ? store.seed.getAsJsonObject("live") : new JsonObject();
        return live.has(key) ? live.getAsJsonArray(key) : new JsonArray();
    }

    /** The room on air (else the newest) with the TIM group id. */
    Room roomByGroup(String groupId) {
        synchronized (store) {
            Room found = null;
            for (Room r : rooms.values()) {
                if (r.chatroomId.equals(groupId) && (found == null || r.liveStatus == ON_AIR)) {
                    found = r;
                }
            }
            return found;
        }
    }

    Room room(String lsid) {
        synchronized (store) {
            return rooms.get(lsid);
        }
    }

    /** The room on air of the user, else null. */
    Room roomOf(String uid) {
        synchronized (store) {
            for (Room r : rooms.values()) {
                if (r.uid.equals(uid) && r.liveStatus == ON_AIR) {
                    return r;
                }
            }
        }
        return null;
    }

    /** Live, with its anchor. */
    private JsonObject liveView(BackendServer.Request req, Room r, Store.User viewer) {
        JsonObject o = new JsonObject();
        synchronized (store) {
            o.addProperty("lsid", r.lsid);
            o.addProperty("uid", r.uid);
            o.addProperty("name", r.name);
            o.addProperty("roomId", r.roomId);
            o.addProperty("chatroomId", r.chatroomId);
            o.addProperty("imageUrl", req.url(r.imageUrl));
            o.addProperty("thumbnailUrl", req.url(r.imageUrl));
            o.addProperty("liveStatus", r.liveStatus);
            o.addProperty("onlineCount", r.online());
            o.addProperty("peopleAmount", r.onlineCount + r.people.size());
            o.addProperty("startTime", r.startTime);
            o.addProperty("endTime", r.endTime);
            o.addProperty("createTime", r.startTime);
            o.addProperty("ticketAmount", r.ticketAmount);
            o.addProperty("fireAmount", r.fireAmount);
            o.addProperty("source", "tencent");
        }
        o.add("anchor", anchorView(req, store.users.get(r.uid), viewer, r));
        return o;
    }

    /** Anchor: the user's public view with the anchor's own fields. */
    JsonObject anchorView(BackendServer.Request req, Store.User u, Store.User viewer, Room r) {
        JsonObject o = server.publicView(req, u, viewer);
        o.addProperty("autograph", u.signature);
        o.addProperty("anchorLevel", u.level);
        if (r != null) {
            synchronized (store) {
                o.addProperty("popular", heat(r));
                o.addProperty("groupId", r.chatroomId);
                o.addProperty("ticketAmount", r.ticketAmount);
                o.addProperty("fireAmount", r.fireAmount);
            }
        }
        o.addProperty("role", r != null && u.uid.equals(r.uid) ? "Owner" : "Member");
        return o;
    }
}
