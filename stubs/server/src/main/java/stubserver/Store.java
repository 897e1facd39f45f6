// Stand-in for the app's backend (not served here): the in-memory state of stubserver.BackendServer,
// loaded from seed.json and changed by the requests (sign-ups, tokens, sent codes).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

    /** A sent code stays valid this long. */
    static final long CODE_TTL_MS = 10 * 60 * 1000L;

    static class User {
        String uid;
        String phone;
        String passwd;
        String nickName;
        String picAddress;
        String signature;
        String sex;
        String city;
        /** Milliseconds; 0 when not set. */
        long birthday;
        int level;
        int userLevel;
        int roomId;
        int vip;
        /**
         * The diamonds (FB/FC, crystals): the one balance of the bull-coin page, the FB wallet and
         * the live rooms; changed only through MoneyArea.diamonds, which keeps its records.
         */
        String diamond = "0";
        long ticketCount;
        /** Cash (CNY) and income tickets (FTI), the wallets' other balances (MoneyArea). */
        double cash;
        double incomeTicket;
        /** The ore (JK) and bound ore (JKB) of the market exchange (MoneyArea), shown on the bull-coin page. */
        double ore;
        double boundOre;
        int remainVotes;
        boolean isAnchor;
        /** "" for phone accounts, else the third-party platform code ("01" QQ ... "04" Alipay). */
        String source = "";
        String thirdPartyId;
        String unionId;
        String invitedBy;
        long createTime;
        /** When the user last signed in (a session token issued); 0 when never. */
        long signedIn;
        final Set<String> follows = new LinkedHashSet<>();
        /** The device's push client id (PushBindTask). */
        String pushClientId;
        /** When the user last opened the attention feed; newer videos of followed users are unread. */
        long subscribesSeen;
        /** Feed red packets taken so far, and what they brought in all (it went into the diamonds). */
        int redpackTimes;
        double redpackAmount;
        /** Feed red packets given beyond the first round (one per timed reward while watching). */
        int redpackEarned;
        /** Rewards taken for watching ads in the feed. */
        int adRewardTimes;
        /** The day (yyyy-MM-dd) the daily gift bag was last taken; null when never. */
        String giftPackDay;
        /** Whether the newcomer gift card was taken (or the user is no newcomer). */
        boolean giftCardReceived;
    }

    static class Video {
        String wid;
        String uid;
        String title;
        String imgUrl;
        /** "width*height" of the video. */
        String videoSize;
        long duration;
        long playCount;
        int likeCount;
        int commentCount;
        int shareCount;
        double totalDiamond;
        long createTime;
        final Set<String> likedBy = new LinkedHashSet<>();
        final Set<String> votedBy = new LinkedHashSet<>();
    }

    static class SentCode {
        final String phone;
        final String scene;
        final String code;
        final long expires;

        SentCode(String phone, String scene, String code, long expires) {
            this.phone = phone;
            this.scene = scene;
            this.code = code;
            this.expires = expires;
        }
    }

    /**
     * Something that happened to a user (a follow, like, vote, comment, gift, red packet, dividend,
     * live or system notice), kept for the message lists: kind, the user it is for, who did it, the
     * video or room it is about, a text.
     */
    static class Notice {
        final long id;
        final String kind;
        final String toUid;
        final String fromUid;
        final String target;
        final String text;
        final long time;
        boolean read;

        Notice(long id, String kind, String toUid, String fromUid, String target, String text, long time) {
            this.id = id;
            this.kind = kind;
            this.toUid = toUid;
            this.fromUid = fromUid;
            this.target = target;
            this.text = text;
            this.time = time;
        }
    }

    /** Every notice, oldest first. */
    final List<Notice> notices = new ArrayList<>();
    /** The whole seed, for the area classes' own keys. */
    final JsonObject seed;

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Video> videos = new LinkedHashMap<>();
    /** The videos each user shared (wids, in order of the first share), by uid. */
    final Map<String, List<String>> sharedBy = new LinkedHashMap<>();
    final Map<String, String> tokens = new LinkedHashMap<>();
    /** The last code sent to each phone. */
    final Map<String, SentCode> codes = new LinkedHashMap<>();
    /** Every code "sent by SMS", oldest first (what a test reads instead of a phone). */
    final List<SentCode> outbox = new ArrayList<>();

    final JsonArray lives;
    final JsonArray gifts;
    final JsonArray products;
    final JsonArray tasks;
    /** Operation banners, each with the page (opList ?type=) it shows on. */
    final JsonArray ops;
    final JsonObject appConfig;
    /** The newest release of the app (update check m/and). */
    final JsonObject appRelease;
    final JsonObject adConfig;
    final JsonObject feedAd;
    final JsonObject rewardInfo;
    final JsonObject sensitiveWords;
    final JsonObject admobgen;
    /** The ad SDK's own ad network (zalverio): one ad per kind (startup, banner, flow, vod). */
    final JsonObject admobile;
    /** Ad events the SDK reported ("platform adType_adIndex event"), oldest first. */
    final List<String> adReports = new ArrayList<>();
    /** Analytics events uploaded by the app (m/log), oldest first. */
    final List<String> analyticsEvents = new ArrayList<>();

    private final SecureRandom random = new SecureRandom();
    private long nextUid;

    Store(JsonObject seed) {
        this.seed = seed;
        long maxUid = 10000;
        for (JsonElement e : array(seed, "users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.uid = str(o, "uid");
            u.phone = str(o, "phone");
            u.nickName = str(o, "nickName");
            u.picAddress = str(o, "picAddress");
            u.signature = str(o, "signature");
            u.sex = str(o, "sex");
            u.city = str(o, "city");
            u.level = num(o, "level").intValue();
            u.userLevel = num(o, "userLevel").intValue();
            u.roomId = num(o, "roomId").intValue();
            u.vip = num(o, "vip").intValue();
            u.diamond = o.has("diamond") ? str(o, "diamond") : "0";
            u.ticketCount = num(o, "ticketCount").longValue();
            u.remainVotes = num(o, "remainVotes").intValue();
            u.isAnchor = o.has("isAnchor") && o.get("isAnchor").getAsBoolean();
            u.createTime = System.currentTimeMillis();
            for (JsonElement f : array(o, "follows")) {
                u.follows.add(f.getAsString());
            }
            users.put(u.uid, u);
            try {
                maxUid = Math.max(maxUid, Long.parseLong(u.uid));
            } catch (NumberFormatException ignored) {
            }
        }
        nextUid = maxUid + 1;
        for (JsonElement e : array(seed, "videos")) {
            JsonObject o = e.getAsJsonObject();
            Video v = new Video();
            v.wid = str(o, "wid");
            v.uid = str(o, "uid");
            v.title = str(o, "title");
            v.imgUrl = str(o, "imgUrl");
            v.videoSize = str(o, "videoSize");
            v.duration = num(o, "duration").longValue();
            v.playCount = num(o, "playCount").longValue();
            v.likeCount = num(o, "likeCount").intValue();
            v.commentCount = num(o, "commentCount").intValue();
            v.shareCount = num(o, "shareCount").intValue();
            v.totalDiamond = num(o, "totalDiamond").doubleValue();
            v.createTime = num(o, "createTime").longValue();
            videos.put(v.wid, v);
        }
        lives = array(seed, "lives");
        gifts = array(seed, "gifts");
        products = array(seed, "products");
        tasks = array(seed, "tasks");
        ops = array(seed, "ops");
        appConfig = object(seed, "appConfig");
        appRelease = object(seed, "appRelease");
        adConfig = object(seed, "adConfig");
        feedAd = object(seed, "feedAd");
        rewardInfo = object(seed, "rewardInfo");
        sensitiveWords = object(seed, "sensitiveWords");
        admobgen = object(seed, "admobgen");
        admobile = object(seed, "admobile");
    }

    synchronized User userByToken(String token) {
        String uid = tokens.get(token);
        return uid == null ? null : users.get(uid);
    }

    synchronized User userByPhone(String phone) {
        for (User u : users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    synchronized User userByThirdParty(String source, String thirdPartyId) {
        for (User u : users.values()) {
            if (source.equals(u.source) && thirdPartyId.equals(u.thirdPartyId)) {
                return u;
            }
        }
        return null;
    }

    /** The user whose live room number (the invitation code) is given, else null. */
    synchronized User userByRoomId(String roomId) {
        for (User u : users.values()) {
            if (String.valueOf(u.roomId).equals(roomId)) {
                return u;
            }
        }
        return null;
    }

    synchronized User newUser(String nickName) {
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.nickName = nickName;
        // No signature yet: empty, as the app sends and shows it (never absent).
        u.signature = "";
        u.roomId = 880000 + (int) (Long.parseLong(u.uid) % 100000);
        u.remainVotes = 10;
        u.level = 1;
        u.userLevel = 1;
        u.createTime = System.currentTimeMillis();
        users.put(u.uid, u);
        return u;
    }

    /** A new session token for the user. */
    synchronized String issueToken(User u) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        String token = sb.toString();
        tokens.put(token, u.uid);
        u.signedIn = System.currentTimeMillis();
        return token;
    }

    synchronized void dropToken(String token) {
        tokens.remove(token);
    }

    synchronized SentCode sendCode(String phone, String scene) {
        String code = String.format("%06d", random.nextInt(1000000));
        SentCode sent = new SentCode(phone, scene, code, System.currentTimeMillis() + CODE_TTL_MS);
        codes.put(phone, sent);
        outbox.add(sent);
        return sent;
    }

    /** Whether code is the live code last sent to phone; a matching code is used up. */
    synchronized boolean takeCode(String phone, String code) {
        SentCode sent = codes.get(phone);
        if (sent == null || code == null || !sent.code.equals(code) || sent.expires < System.currentTimeMillis()) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    /** Records a notice for toUid (none to oneself), made now. */
    synchronized void notice(String kind, String toUid, String fromUid, String target, String text) {
        notice(kind, toUid, fromUid, target, text, System.currentTimeMillis());
    }

    /** Records a notice for toUid (none to oneself) made at time (ms), as the seed's are. */
    synchronized void notice(String kind, String toUid, String fromUid, String target, String text, long time) {
        if (toUid != null && !toUid.equals(fromUid)) {
            notices.add(new Notice(notices.size() + 1, kind, toUid, fromUid, target, text, time));
        }
    }

    synchronized int fansCount(String uid) {
        int n = 0;
        for (User u : users.values()) {
            if (u.follows.contains(uid)) {
                n++;
            }
        }
        return n;
    }

    synchronized List<Video> videosOf(String uid) {
        List<Video> list = new ArrayList<>();
        for (Video v : videos.values()) {
            if (v.uid.equals(uid)) {
                list.add(v);
            }
        }
        return list;
    }

    /** The videos of a user's works tab (kind "publish", "like", "vote" or "share"). */
    synchronized List<Video> works(String uid, String kind) {
        if ("publish".equals(kind)) {
            return videosOf(uid);
        }
        List<Video> list = new ArrayList<>();
        if ("share".equals(kind)) {
            for (String wid : sharedBy.getOrDefault(uid, new ArrayList<>())) {
                if (videos.containsKey(wid)) {
                    list.add(videos.get(wid));
                }
            }
        } else {
            for (Video v : videos.values()) {
                if (("like".equals(kind) ? v.likedBy : v.votedBy).contains(uid)) {
                    list.add(v);
                }
            }
        }
        return list;
    }

    static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    static JsonObject object(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static Number num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsNumber() : 0;
    }
}
