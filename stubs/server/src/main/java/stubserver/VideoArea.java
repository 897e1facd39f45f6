// Stand-in for the app's backend (not served here): the endpoints of the video jobs: play by id, works lists, like, vote, comments, share, report, delete, video gifts, rewards while watching.
// Registered on stubserver.BackendServer; answers are computed from stubserver.Store and the request.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class VideoArea {
    /** The gift id of a hot card (the app's Gift.HOT_GIT_ID). */
    private static final String HOT_CARD = "remenka";

    private final BackendServer server;
    private final Store store;

    /** A comment on a video; parentId is the comment it answers ("" for none). */
    static class Comment {
        String id;
        String wid;
        String uid;
        String parentId;
        String content;
        long createTime;
    }

    /** The area's settings (seed key "video"). */
    private final JsonObject settings;
    /** Comments by id, oldest first. */
    private final Map<String, Comment> comments = new LinkedHashMap<>();
    /** Shares of each video, by wid, then by the sharer's uid. */
    private final Map<String, Map<String, Integer>> shares = new LinkedHashMap<>();
    /** Tickets given to each video, by wid, then by the giver's uid. */
    private final Map<String, Map<String, Long>> rewards = new LinkedHashMap<>();
    /** Votes each user cast since the server last asked them for a ticket. */
    private final Map<String, Integer> votesSinceTicket = new LinkedHashMap<>();
    /** Who reported what ("uid wid category"). */
    private final Set<String> reporters = new HashSet<>();
    /** When each user last had a timed reward (ms). */
    private final Map<String, Long> lastStreamReward = new LinkedHashMap<>();
    /** FC red packets taken (pid to amount) and those doubled after a reward video. */
    private final Map<String, Double> fcPacketsTaken = new LinkedHashMap<>();
    private final Set<String> fcPacketsDoubled = new HashSet<>();
    /** Days of the daily gift bag each user took. */
    private final Map<String, Integer> giftPackDays = new LinkedHashMap<>();
    /** Reports sent ("wid category reason"), oldest first. */
    private final List<String> reports = new ArrayList<>();
    private long nextCommentId = 1;

    VideoArea(BackendServer server) {
        this.server = server;
        this.store = server.store;
        settings = server.store.seed.has("video") ? server.store.seed.getAsJsonObject("video") : new JsonObject();
        loadSeed();
        server.on("/api/v1/video/getPlayInfo.json", this::playInfo);
        server.on("/api/v1/user/publish/videos.json", req -> works(req, "publish"));
        server.on("/api/v1/user/like/videos.json", req -> works(req, "like"));
        server.on("/api/v1/user/vote/videos.json", req -> works(req, "vote"));
        server.on("/api/v1/user/share/videos.json", req -> works(req, "share"));
        server.on("/api/v1/video/like.json", this::like);
        server.on("/api/v1/video/vote.json", this::vote);
        server.on("/api/v1/comment/list.json", this::commentList);
        server.on("/api/v1/comment/publish.json", this::commentPublish);
        server.on("/api/v1/comment/delete.json", this::commentDelete);
        server.on("/api/v1/app/shareInfo.json", this::shareInfo);
        server.on("/api/v1/video/share.json", this::share);
        server.onRaw("/static/share/video.html", this::sharePage);
        server.on("/video/report", this::report);
        server.on("/api/v1/video/delete.json", this::delete);
        server.on("/api/v1/video/mining/detail.json", this::miningDetail);
        server.on("/api/v1/fireTicket/getNewGifts.json", this::gifts);
        server.on("/api/v1/fireTicket/giveFireTicketNew.json", this::giveGift);
        server.on("/api/v1/video/streamReward.json", this::streamReward);
        server.on("/api/v1/video/streamAdReward.json", this::streamAdReward);
        server.on("/api/v1/redpack/listFcRedPack.json", req -> takeFcRedPack(req, null));
        server.on("/api/v1/redpack/receiveFcRedPack.json", req -> takeFcRedPack(req, req.param("pid")));
        server.on("/api/v1/redpack/multiFcRedPack.json", this::multiFcRedPack);
        server.on("/api/v1/live/giftpack/giftPackReceive.json", this::giftPackReceive);
        server.on("/api/v1/user/receiveGiftCard.json", this::receiveGiftCard);
        server.on("/stub/video/reports", req -> server.gson.toJsonTree(reports));
        server.on("/stub/video/notices", this::notices);
    }

    /** Likes, votes, shares, gifts and comments of the seed's users; they are no newcomers. */
    private void loadSeed() {
        synchronized (store) {
            for (Store.User u : store.users.values()) {
                u.giftCardReceived = true;
            }
            for (Map.Entry<String, JsonElement> e : obj("likes").entrySet()) {
                for (JsonElement wid : e.getValue().getAsJsonArray()) {
                    Store.Video v = store.videos.get(wid.getAsString());
                    if (v != null) {
                        v.likedBy.add(e.getKey());
                    }
                }
            }
            for (Map.Entry<String, JsonElement> e : obj("votes").entrySet()) {
                for (JsonElement wid : e.getValue().getAsJsonArray()) {
                    Store.Video v = store.videos.get(wid.getAsString());
                    if (v != null) {
                        v.votedBy.add(e.getKey());
                    }
                }
            }
            for (Map.Entry<String, JsonElement> e : obj("shares").entrySet()) {
                for (JsonElement wid : e.getValue().getAsJsonArray()) {
                    addShare(e.getKey(), wid.getAsString());
                }
            }
            for (Map.Entry<String, JsonElement> e : obj("rewards").entrySet()) {
                for (Map.Entry<String, JsonElement> giver : e.getValue().getAsJsonObject().entrySet()) {
                    rewardsOf(e.getKey()).put(giver.getKey(), giver.getValue().getAsLong());
                }
            }
            if (settings.has("comments")) {
                for (JsonElement e : settings.getAsJsonArray("comments")) {
                    JsonObject o = e.getAsJsonObject();
                    Comment c = new Comment();
                    c.id = "c" + nextCommentId++;
                    c.wid = o.get("wid").getAsString();
                    c.uid = o.get("uid").getAsString();
                    c.parentId = "";
                    c.content = o.get("content").getAsString();
                    c.createTime = o.get("createTime").getAsLong();
                    comments.put(c.id, c);
                }
            }
        }
    }

    private JsonObject obj(String key) {
        return settings.has(key) ? settings.getAsJsonObject(key) : new JsonObject();
    }

    private double setting(String key, double defaultValue) {
        return settings.has(key) ? settings.get(key).getAsDouble() : defaultValue;
    }

    private Map<String, Long> rewardsOf(String wid) {
        return rewards.computeIfAbsent(wid, k -> new LinkedHashMap<>());
    }

    private void addShare(String uid, String wid) {
        List<String> wids = store.sharedBy.computeIfAbsent(uid, k -> new ArrayList<>());
        if (!wids.contains(wid)) {
            wids.add(wid);
        }
        shares.computeIfAbsent(wid, k -> new LinkedHashMap<>()).merge(uid, 1, Integer::sum);
    }

    private Store.Video video(String wid) {
        synchronized (store) {
            return store.videos.get(wid);
        }
    }

    /** The notices kept for ?uid= (what the app's message lists show), as "kind fromUid target text", oldest first. */
    private JsonElement notices(BackendServer.Request req) {
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (Store.Notice n : store.notices) {
                if (n.toUid.equals(req.param("uid"))) {
                    list.add(n.kind + " " + n.fromUid + " " + n.target + " " + n.text);
                }
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ play and lists

    /** PlayInfoContent: the video of wid. */
    private JsonElement playInfo(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, false);
        Store.Video v = video(req.param("wid"));
        if (v == null) {
            return BackendServer.fail(new JsonObject(), "The video does not exist or was deleted");
        }
        JsonObject o = BackendServer.ok();
        o.add("video", server.videoView(req, v, user));
        return o;
    }

    /**
     * CardContent of a user's videos (showUid): published (newest first), liked, voted or shared;
     * size at a time from start, lastPos -1 on the last page.
     */
    private JsonElement works(BackendServer.Request req, String kind) throws BackendServer.Forbidden {
        Store.User viewer = server.currentUser(req, false);
        String showUid = req.param("showUid");
        List<Store.Video> list;
        synchronized (store) {
            if (!store.users.containsKey(showUid)) {
                return BackendServer.fail(new JsonObject(), "User not found");
            }
            list = store.works(showUid, kind);
        }
        if ("publish".equals(kind)) {
            list.sort(Comparator.comparingLong((Store.Video v) -> v.createTime).reversed());
        }
        return server.cardPage(req, list, viewer);
    }

    // ------------------------------------------------------------------ like and vote

    /** ResultInfoContent: likes the video, or takes the like back; likeCount after it. */
    private JsonElement like(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        Store.Video v = video(req.param("wid"));
        if (v == null) {
            return BackendServer.fail(new JsonObject(), "The video does not exist or was deleted");
        }
        JsonObject o = BackendServer.ok();
        synchronized (store) {
            if (v.uid.equals(user.uid)) {
                return BackendServer.fail(o, "You cannot like your own video");
            }
            if (v.likedBy.remove(user.uid)) {
                v.likeCount--;
            } else {
                v.likedBy.add(user.uid);
                v.likeCount++;
                store.notice("like", v.uid, user.uid, v.wid, v.title);
            }
            o.addProperty("likeCount", v.likeCount);
        }
        return o;
    }

    /**
     * ResultInfoContent: one vote (a "bull") for the video, from the caller's remaining votes.
     * After voteTicketEvery votes the server asks for a ticket (tk_check) before the next one.
     */
    private JsonElement vote(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        Store.Video v = video(req.param("wid"));
        JsonObject o = new JsonObject();
        synchronized (store) {
            o.addProperty("remainVotes", user.remainVotes);
            if (v == null) {
                return BackendServer.fail(o, "The video does not exist or was deleted");
            }
            if (v.uid.equals(user.uid)) {
                return BackendServer.fail(o, "You cannot vote for your own video");
            }
            if (v.votedBy.contains(user.uid)) {
                return BackendServer.fail(o, "You already voted for this video");
            }
            if (user.remainVotes <= 0) {
                return BackendServer.fail(o, "No votes left, wait for them to come back");
            }
            int since = votesSinceTicket.getOrDefault(user.uid, 0);
            int every = (int) setting("voteTicketEvery", 0);
            if (every > 0 && since >= every) {
                if (req.param("ticket").isEmpty()) {
                    o.addProperty("tk_check", true);
                    return BackendServer.fail(o, "Please complete the security check");
                }
                since = 0;
            }
            votesSinceTicket.put(user.uid, since + 1);
            v.votedBy.add(user.uid);
            user.remainVotes--;
            store.notice("vote", v.uid, user.uid, v.wid, v.title);
            o.addProperty("success", true);
            o.addProperty("remainVotes", user.remainVotes);
        }
        return o;
    }

    // ------------------------------------------------------------------ comments

    private JsonObject commentView(BackendServer.Request req, Comment c, Store.User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("createTime", c.createTime);
        o.addProperty("content", c.content);
        Store.User author;
        Comment parent;
        synchronized (store) {
            author = store.users.get(c.uid);
            parent = comments.get(c.parentId);
        }
        if (author != null) {
            o.add("user", server.publicView(req, author, viewer));
        }
        Store.User at = parent == null ? null : store.users.get(parent.uid);
        if (at != null) {
            o.add("atUser", server.publicView(req, at, viewer));
        }
        return o;
    }

    /** CommentContent: the video's comments, newest first, size at a time; total = the count. */
    private JsonElement commentList(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User viewer = server.currentUser(req, false);
        Store.Video v = video(req.param("wid"));
        if (v == null) {
            return BackendServer.fail(new JsonObject(), "The video does not exist or was deleted");
        }
        List<Comment> list = new ArrayList<>();
        synchronized (store) {
            for (Comment c : comments.values()) {
                if (c.wid.equals(v.wid)) {
                    list.add(0, c);
                }
            }
        }
        int start = Math.max(0, req.intParam("start", 0));
        int size = req.intParam("size", 30);
        if (size <= 0) {
            size = 30;
        }
        int end = Math.min(list.size(), start + size);
        JsonArray array = new JsonArray();
        for (int i = start; i < end; i++) {
            array.add(commentView(req, list.get(i), viewer));
        }
        JsonObject o = BackendServer.ok();
        o.add("comments", array);
        o.addProperty("lastPos", end >= list.size() ? -1 : end);
        o.addProperty("total", v.commentCount);
        return o;
    }

    /**
     * ResultInfoContent: a new comment (an answer when parentId is given); a comment with a
     * forbidden word is refused, and after commentTicketEvery comments in a row the server asks
     * for a ticket.
     */
    private JsonElement commentPublish(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        Store.Video v = video(req.param("wid"));
        String content = req.param("content");
        JsonObject o = new JsonObject();
        if (v == null) {
            return BackendServer.fail(o, "The video does not exist or was deleted");
        }
        if (content.isEmpty()) {
            return BackendServer.fail(o, "Please write a comment");
        }
        if (store.sensitiveWords.has("forbidenlist")) {
            for (JsonElement word : store.sensitiveWords.getAsJsonArray("forbidenlist")) {
                if (content.toLowerCase().contains(word.getAsString().toLowerCase())) {
                    return BackendServer.fail(o, "Your comment contains a forbidden word");
                }
            }
        }
        synchronized (store) {
            String parentId = req.param("parentId");
            Comment parent = comments.get(parentId);
            if (!parentId.isEmpty() && (parent == null || !parent.wid.equals(v.wid))) {
                return BackendServer.fail(o, "The comment you answer was deleted");
            }
            Comment c = new Comment();
            c.id = "c" + nextCommentId++;
            c.wid = v.wid;
            c.uid = user.uid;
            c.parentId = parent == null ? "" : parentId;
            c.content = content;
            c.createTime = System.currentTimeMillis();
            comments.put(c.id, c);
            v.commentCount++;
            store.notice("comment", v.uid, user.uid, v.wid, content);
            if (parent != null && !parent.uid.equals(v.uid)) {
                store.notice("comment", parent.uid, user.uid, v.wid, content);
            }
        }
        return BackendServer.ok();
    }

    /** ResultInfoContent: deletes the comment cid: the author's own, or any on the caller's video. */
    private JsonElement commentDelete(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        synchronized (store) {
            Comment c = comments.get(req.param("cid"));
            if (c == null) {
                return BackendServer.fail(new JsonObject(), "The comment was already deleted");
            }
            Store.Video v = store.videos.get(c.wid);
            if (!c.uid.equals(user.uid) && (v == null || !v.uid.equals(user.uid))) {
                return BackendServer.fail(new JsonObject(), "You can only delete your own comments");
            }
            comments.remove(c.id);
            if (v != null) {
                v.commentCount = Math.max(0, v.commentCount - 1);
            }
        }
        return BackendServer.ok();
    }

    // ------------------------------------------------------------------ share, report, delete

    /** ShareInfoContent: the share hosts (this server) and pages of the seed, by share type. */
    private JsonElement shareInfo(BackendServer.Request req) throws BackendServer.Forbidden {
        server.currentUser(req, false);
        JsonObject share = obj("share");
        JsonObject o = BackendServer.ok();
        o.addProperty("host", req.base);
        o.addProperty("wechatHost", req.base);
        o.addProperty("qqHost", req.base);
        o.addProperty("sinaHost", req.base);
        String type = req.param("type");
        if (share.has("desc") && share.getAsJsonObject("desc").has(type)) {
            o.addProperty("videoDesc", share.getAsJsonObject("desc").get(type).getAsString());
        }
        JsonObject suffix = new JsonObject();
        suffix.addProperty("videoUrl", share.has("videoUrl") ? share.get("videoUrl").getAsString() : "");
        suffix.addProperty("liveUrl", share.has("liveUrl") ? share.get("liveUrl").getAsString() : "");
        o.add("suffixUrlShare", suffix);
        if (share.has("commonShare")) {
            JsonObject common = share.getAsJsonObject("commonShare").deepCopy();
            for (String key : new String[]{"shareUrl", "shareIcon"}) {
                if (common.has(key)) {
                    common.addProperty(key, req.url(common.get(key).getAsString()));
                }
            }
            o.add("commonShare", common);
        }
        return o;
    }

    /** The page a video's share links to (?wid=; SettingsArea.page): its title, publisher, cover and file. */
    private BackendServer.Raw sharePage(BackendServer.Request req) {
        Store.Video v = video(req.param("wid"));
        Store.User publisher;
        synchronized (store) {
            publisher = v == null ? null : store.users.get(v.uid);
        }
        return publisher == null ? null : SettingsArea.page(v.title, "A short video by " + publisher.nickName + ".",
                "<video id=\"video\" src=\"" + SettingsArea.esc(req.url("au/firebull/video/" + v.wid)) + "\" poster=\""
                        + SettingsArea.esc(req.url(v.imgUrl)) + "\" controls></video>\n");
    }

    /** ResultInfoContent: the caller shared the video (its share count and their share list). */
    private JsonElement share(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        synchronized (store) {
            Store.Video v = store.videos.get(req.param("wid"));
            if (v == null) {
                return BackendServer.fail(new JsonObject(), "The video does not exist or was deleted");
            }
            v.shareCount++;
            addShare(user.uid, v.wid);
        }
        return BackendServer.ok();
    }

    /**
     * ResultInfoContent: a report of a video (or user) with its reason, kept for
     * /stub/video/reports; a second report of the same thing by the same user is refused.
     */
    private JsonElement report(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, false);
        String reason = req.param("reason");
        if (reason.isEmpty()) {
            return BackendServer.fail(new JsonObject(), "Please choose a reason");
        }
        synchronized (store) {
            String target = req.param("wid") + " " + req.param("category");
            if (user != null && !reporters.add(user.uid + " " + target)) {
                return BackendServer.fail(new JsonObject(), "You already reported this");
            }
            reports.add(target + " " + reason);
        }
        JsonObject o = BackendServer.ok();
        o.addProperty("msg", "Thanks, we will look into it");
        return o;
    }

    /** ResultInfoContent: deletes the caller's own video (gone from the feeds and lists). */
    private JsonElement delete(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        synchronized (store) {
            Store.Video v = store.videos.get(req.param("wid"));
            if (v == null) {
                return BackendServer.fail(new JsonObject(), "The video does not exist or was deleted");
            }
            if (!v.uid.equals(user.uid)) {
                return BackendServer.fail(new JsonObject(), "You can only delete your own videos");
            }
            store.videos.remove(v.wid);
        }
        return BackendServer.ok();
    }

    // ------------------------------------------------------------------ diamonds and gifts

    /**
     * VideoDiamondContent: the video's diamonds; publisherRatio of them go to the publisher, the
     * rest half to the givers (roleType VIDEO_SCORE_REWARDER, by tickets given) and half to the sharers
     * (VIDEO_SCORE_SHARER, by shares), all of it to one side when the other has none; 30 rows at a time.
     */
    private JsonElement miningDetail(BackendServer.Request req) throws BackendServer.Forbidden {
        server.currentUser(req, false);
        Store.Video v = video(req.param("wid"));
        if (v == null) {
            return BackendServer.fail(new JsonObject(), "The video does not exist or was deleted");
        }
        boolean sharers = "VIDEO_SCORE_SHARER".equals(req.param("roleType"));
        double ratio = setting("publisherRatio", 0.6);
        JsonArray rows = new JsonArray();
        int start = Math.max(0, req.intParam("start", 0));
        int size = req.intParam("size", 30);
        if (size <= 0) {
            size = 30;
        }
        int end;
        synchronized (store) {
            Map<String, ? extends Number> shared = shares.getOrDefault(v.wid, new LinkedHashMap<>());
            Map<String, ? extends Number> parts = sharers ? shared : rewardsOf(v.wid);
            Map<String, ? extends Number> others = sharers ? rewardsOf(v.wid) : shared;
            double rest = v.totalDiamond * (1 - ratio) / (others.isEmpty() ? 1 : 2);
            double sum = 0;
            for (Number n : parts.values()) {
                sum += n.doubleValue();
            }
            List<String> uids = new ArrayList<>(parts.keySet());
            end = Math.min(uids.size(), start + size);
            for (int i = start; i < end; i++) {
                Store.User u = store.users.get(uids.get(i));
                double part = parts.get(uids.get(i)).doubleValue();
                JsonObject row = new JsonObject();
                row.addProperty("nickName", u == null ? "" : u.nickName);
                row.addProperty("role", sharers ? "sharer" : "rewarder");
                row.addProperty("assistCount", (long) part);
                row.addProperty("diamond", Math.round(rest * part / sum * 100) / 100.0);
                rows.add(row);
            }
            end = end >= uids.size() ? -1 : end;
        }
        JsonObject o = BackendServer.ok();
        o.addProperty("totalDiamond", v.totalDiamond);
        o.addProperty("publisherDiamond", Math.round(v.totalDiamond * ratio * 100) / 100.0);
        o.add("users", rows);
        o.addProperty("lastPos", end);
        return o;
    }

    /** DividendInfo: the caller's fire tickets (dividendCount) and the wallet's hot cards (remenkaCount). */
    private JsonObject account(Store.User user) {
        JsonObject o = new JsonObject();
        synchronized (store) {
            o.addProperty("dividendCount", user.ticketCount);
            o.addProperty("remenkaCount", server.money.wallet(user).hotCards);
        }
        return o;
    }

    /** GiftContent: the gifts of a video and the caller's tickets. */
    private JsonElement gifts(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        JsonArray list = new JsonArray();
        for (JsonElement e : store.gifts) {
            JsonObject gift = e.getAsJsonObject().deepCopy();
            for (String key : new String[]{"picUrl", "resourceUrl"}) {
                if (gift.has(key)) {
                    gift.addProperty(key, req.url(gift.get(key).getAsString()));
                }
            }
            list.add(gift);
        }
        JsonObject o = BackendServer.ok();
        o.add("gifts", list);
        o.add("accountWrapper", account(user));
        return o;
    }

    /**
     * GiftContent: gives a gift (giftId), a hot card (giftId remenka) or a number of tickets
     * (inputTicket) to a video. The tickets leave the caller's balance (too few: refused), the video
     * gains ticketDiamond diamonds a ticket, and its publisher a notice; a hot card leaves the
     * wallet's (none left: refused).
     */
    private JsonElement giveGift(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        JsonObject o = new JsonObject();
        long tickets = -1;
        String name = null;
        String giftId = req.param("giftId");
        boolean hotCard = HOT_CARD.equals(giftId);
        if (hotCard) {
            tickets = 0;
            name = "hot card";
        } else if (!giftId.isEmpty()) {
            for (JsonElement e : store.gifts) {
                JsonObject gift = e.getAsJsonObject();
                if (gift.get("id").getAsString().equals(giftId)) {
                    tickets = gift.get("ticket").getAsLong();
                    name = gift.get("name").getAsString();
                }
            }
            if (tickets < 0) {
                return BackendServer.fail(o, "No such gift");
            }
        } else {
            tickets = req.intParam("inputTicket", 0);
            name = tickets + " fire tickets";
            if (tickets <= 0) {
                return BackendServer.fail(o, "Please enter the number of tickets");
            }
        }
        synchronized (store) {
            Store.Video v = store.videos.get(req.param("videoId"));
            if (v == null) {
                return BackendServer.fail(o, "The video does not exist or was deleted");
            }
            if (v.uid.equals(user.uid)) {
                return BackendServer.fail(o, "You cannot give a gift to your own video");
            }
            if (user.ticketCount < tickets) {
                return BackendServer.fail(o, "Not enough fire tickets, please recharge");
            }
            if (hotCard) {
                MoneyArea.Wallet w = server.money.wallet(user);
                if (w.hotCards <= 0) {
                    return BackendServer.fail(o, "Not enough hot cards");
                }
                w.hotCards--;
            } else {
                server.money.tickets(user, -tickets, "送礼物 " + name, v.uid);
                rewardsOf(v.wid).merge(user.uid, tickets, Long::sum);
                v.totalDiamond = Math.round((v.totalDiamond + tickets * setting("ticketDiamond", 0.01)) * 100) / 100.0;
            }
            store.notice("gift", v.uid, user.uid, v.wid, hotCard ? "a " + name : name);
        }
        o.addProperty("success", true);
        o.addProperty("msg", "Thanks for the " + name);
        o.add("accountWrapper", account(user));
        return o;
    }

    // ------------------------------------------------------------------ rewards while watching

    /** Today as yyyy-MM-dd (the daily gift bag's day). */
    static String today() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private double fcAmount() {
        return store.rewardInfo.has("rewardFcAmount") ? store.rewardInfo.get("rewardFcAmount").getAsDouble() : 0;
    }

    private boolean rewardOn(String key) {
        return !store.rewardInfo.has(key) || store.rewardInfo.get(key).getAsBoolean();
    }

    /** FC red packets the user can still take: a round to start with, one per timed reward. */
    private int packetsLeft(Store.User u) {
        int round = store.rewardInfo.has("redpackRoundTimes") ? store.rewardInfo.get("redpackRoundTimes").getAsInt() : 0;
        return Math.max(0, round + u.redpackEarned - u.redpackTimes);
    }

    /** VideoListAdContent's videoRewardInfo for the user, with the packets left to take. */
    private JsonObject rewardInfo(Store.User u) {
        JsonObject reward = store.rewardInfo.deepCopy();
        reward.addProperty("unReceivedRedpackCount", packetsLeft(u));
        reward.addProperty("adRedpackCount", u.adRewardTimes);
        return reward;
    }

    private static String money(double amount) {
        return String.format(java.util.Locale.US, "%.2f", amount);
    }

    /**
     * VideoListAdContent: the timed reward while watching (sign = MD5(uid + salt)) gives one more
     * FC red packet to take; a second one before rewardInterval seconds is refused, as is any
     * while rewards are off ("奖励已关闭", the words the app looks for).
     */
    private JsonElement streamReward(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        JsonObject o = new JsonObject();
        if (!md5(user.uid + "SIGN_SALT_PLACEHOLDER").equals(req.param("sign"))) {
            return BackendServer.fail(o, "Invalid sign");
        }
        if (!rewardOn("enableReward")) {
            return BackendServer.fail(o, "奖励已关闭");
        }
        long interval = (long) (store.rewardInfo.has("rewardInterval") ? store.rewardInfo.get("rewardInterval").getAsDouble() * 1000 : 0);
        long now = System.currentTimeMillis();
        synchronized (store) {
            Long last = lastStreamReward.get(user.uid);
            // A second of slack for the app's own timer.
            if (last != null && now - last < interval - 1000) {
                return BackendServer.fail(o, "Too early for the next red packet");
            }
            lastStreamReward.put(user.uid, now);
            user.redpackEarned++;
            o.addProperty("success", true);
            o.add("videoRewardInfo", rewardInfo(user));
            JsonObject redpack = new JsonObject();
            redpack.addProperty("redpackTimes", user.redpackTimes);
            redpack.addProperty("amount", money(user.redpackAmount));
            o.add("redpackInfo", redpack);
        }
        return o;
    }

    /**
     * VideoListAdContent: the reward for watching an ad in the feed (sign = MD5(uid + adId + key)):
     * rewardFcAmount into the caller's FC, adLimitRewardCount times in all; redpackInfo.amount is
     * what this reward added. Refused while ad rewards are off ("红包奖励已关闭").
     */
    private JsonElement streamAdReward(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        String adId = req.param("adId");
        JsonObject o = new JsonObject();
        if (adId.isEmpty() || !md5(user.uid + adId + "YOUR_AD_REWARD_SIGN_KEY").equals(req.param("sign"))) {
            return BackendServer.fail(o, "Invalid sign");
        }
        if (!rewardOn("enableAdReward")) {
            return BackendServer.fail(o, "红包奖励已关闭");
        }
        double amount = fcAmount();
        synchronized (store) {
            int limit = store.rewardInfo.has("adLimitRewardCount") ? store.rewardInfo.get("adLimitRewardCount").getAsInt() : 0;
            if (user.adRewardTimes >= limit) {
                return BackendServer.fail(o, "You already have all the ad rewards");
            }
            user.adRewardTimes++;
            user.redpackAmount += amount;
            server.money.diamonds(user, amount, "Ad reward in the feed");
            o.addProperty("success", true);
            o.add("videoRewardInfo", rewardInfo(user));
            JsonObject redpack = new JsonObject();
            redpack.addProperty("redpackTimes", user.redpackTimes);
            redpack.addProperty("amount", money(amount));
            o.add("redpackInfo", redpack);
        }
        return o;
    }

    private JsonObject fcPacket(String pid, double amount) {
        JsonObject p = new JsonObject();
        p.addProperty("pid", pid);
        p.addProperty("currencyType", "FC");
        p.addProperty("redPackName", money(amount) + " FC");
        p.addProperty("redPackAmount", money(amount));
        p.addProperty("redPackType", "FC_REWARD");
        p.addProperty("extMsg", "Watch a video to double it");
        return p;
    }

    /**
     * VideoRedPackContent: opens the caller's next FC red packet (listFcRedPack; receiveFcRedPack
     * with its pid): its amount goes into the caller's FC; redPackList holds the packets left.
     * None left, or a pid that is not the next one (taken already), is refused.
     */
    private JsonElement takeFcRedPack(BackendServer.Request req, String pid) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        JsonObject o = new JsonObject();
        double amount = fcAmount();
        synchronized (store) {
            int left = packetsLeft(user);
            String next = "fc" + user.uid + "-" + (user.redpackTimes + 1);
            if (left <= 0) {
                return BackendServer.fail(o, "No red packets to open");
            }
            if (pid != null && !pid.equals(next)) {
                return BackendServer.fail(o, "This red packet was already opened");
            }
            user.redpackTimes++;
            user.redpackAmount += amount;
            server.money.diamonds(user, amount, "FC red packet");
            fcPacketsTaken.put(next, amount);
            JsonArray rest = new JsonArray();
            for (int i = 1; i < left; i++) {
                rest.add(fcPacket("fc" + user.uid + "-" + (user.redpackTimes + i), amount));
            }
            o.addProperty("success", true);
            o.add("currRedPack", fcPacket(next, amount));
            o.add("redPackList", rest);
        }
        return o;
    }

    /**
     * MultiRedPackContent: after a reward video (adMaster) an opened FC red packet (redPackId) is
     * doubled, once.
     */
    private JsonElement multiFcRedPack(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        String pid = req.param("redPackId");
        JsonObject o = new JsonObject();
        if (req.param("adMaster").isEmpty()) {
            return BackendServer.fail(o, "Watch the video first");
        }
        synchronized (store) {
            Double amount = fcPacketsTaken.get(pid);
            if (amount == null || !pid.startsWith("fc" + user.uid + "-")) {
                return BackendServer.fail(o, "No such red packet");
            }
            if (!fcPacketsDoubled.add(pid)) {
                return BackendServer.fail(o, "This red packet was already doubled");
            }
            user.redpackAmount += amount;
            server.money.diamonds(user, amount, "FC red packet doubled");
            o.addProperty("success", true);
            o.addProperty("multiRedpackMsg", "Doubled: " + money(amount * 2) + " FC");
            o.addProperty("extraRedpackMsg", "+" + money(amount) + " FC");
        }
        return o;
    }

    /**
     * GiftBagContent: today's gift bag (productId "all"): the items of the seed's packs go into
     * the caller's balance (tickets into fire tickets), firstFc FC on the first day; each pack
     * lasts its days. A second take the same day is refused.
     */
    private JsonElement giftPackReceive(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        JsonObject bag = obj("giftPack");
        JsonObject o = new JsonObject();
        String today = today();
        synchronized (store) {
            if (today.equals(user.giftPackDay)) {
                return BackendServer.fail(o, "Today's gift bag was already taken");
            }
            int day = giftPackDays.getOrDefault(user.uid, 0) + 1;
            JsonArray packs = new JsonArray();
            JsonArray items = new JsonArray();
            if (bag.has("packs")) {
                for (JsonElement e : bag.getAsJsonArray("packs")) {
                    JsonObject pack = e.getAsJsonObject();
                    int days = pack.get("days").getAsInt();
                    if (day > days) {
                        continue;
                    }
                    JsonObject view = new JsonObject();
                    view.addProperty("leftDay", days - day);
                    view.addProperty("pic", req.url(pack.get("pic").getAsString()));
                    packs.add(view);
                    for (JsonElement i : pack.getAsJsonArray("items")) {
                        JsonObject item = i.getAsJsonObject();
                        JsonObject itemView = new JsonObject();
                        itemView.addProperty("name", item.get("name").getAsString());
                        itemView.addProperty("number", item.get("number").getAsInt());
                        itemView.addProperty("url", req.url(item.get("url").getAsString()));
                        items.add(itemView);
                        if (item.has("tickets")) {
                            server.money.tickets(user, item.get("tickets").getAsLong(), "礼包", null);
                        }
                    }
                }
            }
            int firstFc = day == 1 && bag.has("firstFc") ? bag.get("firstFc").getAsInt() : 0;
            user.redpackAmount += firstFc;
            if (firstFc > 0) {
                server.money.diamonds(user, firstFc, "Gift bag");
            }
            user.giftPackDay = today;
            giftPackDays.put(user.uid, day);
            o.addProperty("success", true);
            o.addProperty("firstFc", firstFc);
            o.add("giftPackList", packs);
            o.add("userGiftPackWrapperList", items);
        }
        return o;
    }

    /** ResultInfoContent: the newcomer's gift card: newcomerTickets fire tickets, once. */
    private JsonElement receiveGiftCard(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        synchronized (store) {
            if (user.giftCardReceived) {
                return BackendServer.fail(new JsonObject(), "The newcomer gift was already taken");
            }
            user.giftCardReceived = true;
            server.money.tickets(user, (long) setting("newcomerTickets", 0), "新人礼包", null);
        }
        JsonObject o = BackendServer.ok();
        o.addProperty("msg", "The newcomer gift is in your wallet");
        return o;
    }
}
