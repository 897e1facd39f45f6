// Stand-in for the app's backend (not served here): the endpoints of the live jobs: live lists, watching a room, going live, moderation, PK, auction red envelopes.
// Registered on stubserver.BackendServer; answers are computed from stubserver.Store and the request.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
    private int nextPoster = 1;
    private int nextLsid = 3001;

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
        long startTime;
        long endTime;
        long ticketAmount;
        long fireAmount;
        /** Viewers in the room now, by uid. */
        final Set<String> viewers = new LinkedHashSet<>();
        /** Tickets given in this room, by giver (the rank of supporters). */
        final Map<String, Long> givers = new LinkedHashMap<>();
        /** Flames given in this room, by giver. */
        final Map<String, Long> flameGivers = new LinkedHashMap<>();
        final List<String> chats = new ArrayList<>();
        final Set<String> silenced = new LinkedHashSet<>();
        final Set<String> kicked = new LinkedHashSet<>();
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
        // going live
        server.on("/api/v1/live/session/beforeLive.json", this::beforeLive);
        server.on("/api/v1/live/poster/list.json", this::posters);
        server.on("/api/v1/live/poster/delete.json", this::deletePosters);
        server.on("/api/v1/live/session/create.json", this::create);
        server.on("/api/v1/live/session/stickerList.json", this::stickers);
        server.on("/api/v1/live/session/endLive.json", this::endLive);
        server.on("/api/v1/live/session/getLiveBill.json", this::liveBill);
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

    /** Heat of a room: its viewers and what was given in it. */
    private long heat(Room r) {
        return r.onlineCount + r.viewers.size() + r.ticketAmount * 10 + r.fireAmount;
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
        synchronized (store) {
            if (viewer != null && r.kicked.contains(viewer.uid)) {
                o.addProperty("success", true);
                o.addProperty("isKicked", true);
                o.addProperty("kickMsg", "You were removed from this room");
                return o;
            }
            if (viewer != null && "true".equals(req.param("isEnterLive")) && r.liveStatus == ON_AIR && !viewer.uid.equals(r.uid)) {
                r.viewers.add(viewer.uid);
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
        }
        o.addProperty("pkOpen", true);
        o.addProperty("auctionRedpackOpen", true);
        o.addProperty("firstMsg", "Welcome to " + r.name);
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
            user.ticketCount -= DANMU_PRICE;
            r.ticketAmount += DANMU_PRICE;
            r.chats.add(user.uid + ":" + req.param("content"));
        }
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
        pack.add("productList", new JsonArray());
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        if (!"true".equals(req.param("packOnly"))) {
            o.add("typeList", tabs);
        }
        o.add("pack", pack);
        balances(o, user);
        return o;
    }

    /** LiveGift of a seed gift: small gifts go one at a time as a combo. */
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
        JsonObject one = new JsonObject();
        one.addProperty("giftId", id);
        one.addProperty("num", 1);
        one.addProperty("isCombo", ticket < 100 ? 1 : 0);
        subs.add(one);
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
        synchronized (store) {
            if (fb ? parse(user.diamond) < price : user.ticketCount < price) {
                balances(o, user);
                return BackendServer.fail(o, fb ? "Not enough diamonds" : "Not enough fire tickets");
            }
            if (fb) {
                user.diamond = String.valueOf(parse(user.diamond) - price);
            } else {
                user.ticketCount -= price;
            }
            r.ticketAmount += price;
            Long given = r.givers.get(user.uid);
            r.givers.put(user.uid, (given == null ? 0 : given) + price);
        }
        String name = gift.get("name").getAsString();
        store.notice("gift", r.uid, user.uid, r.lsid, user.nickName + " gave " + num + " " + name);
        JsonObject im = new JsonObject();
        im.addProperty("type", "donate");
        im.addProperty("donate_type", "gift");
        im.add("fromUser", server.publicView(req, user, null));
        im.addProperty("giftName", name);
        im.addProperty("giftPic", req.url(gift.get("picUrl").getAsString()));
        im.addProperty("num", num);
        im.addProperty("ticketAmount", r.ticketAmount);
        im.addProperty("lsid", r.lsid);
        im.addProperty("seq", parseLong(req.param("seq")));
        im.addProperty("comboTime", req.intParam("comboTime", 0));
        o.addProperty("success", true);
        o.add("imMsg", im);
        balances(o, user);
        return o;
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
            if ("true".equals(req.param("withOwner"))) {
                uids.add(r.uid);
            }
            uids.addAll(r.viewers);
        }
        return users(req, uids, viewer, r);
    }

    /** UserContent of the users, size at a time from start. */
    private JsonElement users(BackendServer.Request req, List<String> uids, Store.User viewer, Room r) {
        int start = Math.max(0, req.intParam("start", 0));
        int size = req.intParam("size", 20);
        if (size <= 0) {
            size = 20;
        }
        JsonArray users = new JsonArray();
        for (int i = start; i < uids.size() && i < start + size; i++) {
            Store.User u = store.users.get(uids.get(i));
            JsonObject o = server.publicView(req, u, viewer);
            synchronized (store) {
                o.addProperty("isForbid", r.silenced.contains(u.uid));
            }
            users.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("users", users);
        o.addProperty("lastPos", start + size >= uids.size() ? -1 : start + size);
        return o;
    }

    /** A share of the room counts for its heat. */
    private JsonElement share(BackendServer.Request req) throws BackendServer.Forbidden {
        server.currentUser(req, true);
        Room r = room(req.param("lsid"));
        if (r == null) {
            return BackendServer.fail(new JsonObject(), "no such live");
        }
        synchronized (store) {
            r.onlineCount++;
        }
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

    /** The user's covers (Poster), the covers of their rooms first. */
    private List<JsonObject> postersOf(Store.User user) {
        synchronized (store) {
            List<JsonObject> list = posters.get(user.uid);
            if (list == null) {
                list = new ArrayList<>();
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
        synchronized (store) {
            if (r.liveStatus == ON_AIR) {
                r.liveStatus = ENDED;
                r.endTime = System.currentTimeMillis();
                r.viewers.clear();
            }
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
            fan.addProperty("fire".equals(req.param("type")) ? "fireAmount" : "ticketAmount", g.getValue());
            fans.add(fan);
        }
        o.addProperty("success", true);
        o.addProperty("totalFBAmount", 0);
        o.add("fans", fans);
        o.addProperty("lastPos", -1);
        return o;
    }

    // ------------------------------------------------------------------ moderation

    /**
     * Silence/unsilence (fanUid) or kick/unban (fanId) a user in the room: only its host may;
     * the user hears of it by a "live" notice.
     */
    private JsonElement moderate(BackendServer.Request req, String key, boolean silence, boolean on) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        Room r = room(req.param("lsid"));
        Store.User fan = store.users.get(req.param(key));
        JsonObject o = new JsonObject();
        if (r == null || !r.uid.equals(user.uid)) {
            return BackendServer.fail(o, "Only the host can do this");
        }
        if (fan == null || fan.uid.equals(user.uid)) {
            return BackendServer.fail(o, "No such viewer");
        }
        synchronized (store) {
            Set<String> set = silence ? r.silenced : r.kicked;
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

    /** UserContent: the users kicked from the room. */
    private JsonElement kickedList(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        Room r = room(req.param("lsid"));
        if (r == null) {
            return BackendServer.fail(new JsonObject(), "no such live");
        }
        synchronized (store) {
            return users(req, new ArrayList<>(r.kicked), user, r);
        }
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
            o.addProperty("onlineCount", r.onlineCount + r.viewers.size());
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
