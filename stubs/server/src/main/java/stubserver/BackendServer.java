// Stand-in for the app's backend (not served here): one small HTTP server on 127.0.0.1 answering the
// endpoints the app calls at start, in the JSON shapes the app's Gson models read. The state lives in
// memory (stubserver.Store), seeded from seed.json; answers are computed from that state and the request.
//
// Point the app at it through its prefs (waqu_prefs): url_host_list = <base>hosts.json (host discovery,
// task/GetHostTask), the url_*_api keys (hosts.json answers them all with <base>) and url_admobgen_api =
// <base>admobgen/ (the ad SDK's config service), url_admobile_api = <base> (the SDK's own ad network,
// zalverio). <base> is getBaseUrl(), e.g. http://127.0.0.1:41234/. Image addresses (img/...) answer a PNG
// drawn from the path.
//
// Run alone: java -cp <classes>:gson.jar stubserver.BackendServer [port] [seed.json]
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class BackendServer {

    /** Where seed.json sits in the source tree, used when it is not on the class path. */
    public static final String SEED_SOURCE_PATH = "stubs/server/src/main/resources/seed.json";

    private static final Pattern PHONE = Pattern.compile("\\d{5,15}");
    private static final Set<String> THIRD_PARTY_SOURCES = new HashSet<>();

    static {
        Collections.addAll(THIRD_PARTY_SOURCES, "01", "02", "03", "04");
    }

    private final HttpServer http;
    final Store store;
    /** The wallets, through which every change of a user's diamonds goes (MoneyArea.diamonds). */
    MoneyArea money;
    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /** The endpoints of the area classes (AccountArea, VideoArea, ...), by path. */
    private final Map<String, Handler> routes = new HashMap<>();
    /** Paths asked for, in order (read through /stub/requests). */
    private final List<String> requestLog = Collections.synchronizedList(new ArrayList<String>());
    /** What the area classes started besides the server (e.g. PublishArea's object store), stopped with it. */
    private final List<Runnable> stopHooks = Collections.synchronizedList(new ArrayList<Runnable>());

    private BackendServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. seedPath null: the default seed. */
    public static BackendServer start(int port, String seedPath) throws IOException {
        JsonObject seed;
        try (Reader reader = new InputStreamReader(openSeed(seedPath), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final BackendServer server = new BackendServer(http, new Store(seed));
        new AccountArea(server);
        new VideoArea(server);
        new ProfileArea(server);
        new LivePkArea(server, new LiveArea(server));
        new PublishArea(server);
        server.money = new MoneyArea(server);
        new EarnArea(server);
        new SettingsArea(server);
        http.createContext("/", ex -> server.handle(ex));
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return server;
    }

    public static BackendServer start(int port) throws IOException {
        return start(port, null);
    }

    private static InputStream openSeed(String seedPath) throws IOException {
        if (seedPath != null) {
            return new FileInputStream(seedPath);
        }
        InputStream in = BackendServer.class.getResourceAsStream("/seed.json");
        if (in != null) {
            return in;
        }
        File file = new File(SEED_SOURCE_PATH);
        if (!file.exists()) {
            file = new File("../../" + SEED_SOURCE_PATH);
        }
        return new FileInputStream(file);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT/ */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public List<String> getRequestLog() {
        synchronized (requestLog) {
            return new ArrayList<>(requestLog);
        }
    }

    /** Ad events the SDK reported to admobgen/report, as "platform adType_adIndex event", oldest first. */
    public List<String> getAdReports() {
        synchronized (store) {
            return new ArrayList<>(store.adReports);
        }
    }

    public void stop() {
        http.stop(0);
        synchronized (stopHooks) {
            for (Runnable hook : stopHooks) {
                hook.run();
            }
        }
    }

    void onStop(Runnable hook) {
        stopHooks.add(hook);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendServer server = start(port, args.length > 1 ? args[1] : null);
        System.out.println("stub backend on " + server.getBaseUrl());
    }

    // ------------------------------------------------------------------ plumbing

    /** An endpoint: the answer to a request (null answers 404). */
    interface Handler {
        JsonElement answer(Request req) throws Forbidden;
    }

    /** Registers an area's endpoint at path (e.g. "/api/v1/user/fans.json"). */
    void on(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The area endpoint registered at path, else null. */
    Handler handler(String path) {
        return routes.get(path);
    }

    /** An answer that is not JSON (a script, a page, a file): its content type and bytes. */
    static class Raw {
        final String type;
        final byte[] bytes;

        Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** A file of the stand-in's resources (class path), e.g. "/tool/script2.js". */
    static byte[] resource(String path) {
        try (InputStream in = BackendServer.class.getResourceAsStream(path)) {
            return readAll(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** An endpoint answering other than JSON (null answers 404). */
    interface RawHandler {
        Raw answer(Request req);
    }

    /** The areas' endpoints that answer other than JSON, by path. */
    private final Map<String, RawHandler> rawRoutes = new HashMap<>();

    /**
     * Registers an area's endpoint that answers other than JSON (e.g. "/tool/script2.js"); a path
     * ending in "/" answers the files of that folder that have no endpoint of their own.
     */
    void onRaw(String path, RawHandler handler) {
        rawRoutes.put(path, handler);
    }

    /** Answered with HTTP 403, which the app treats as an ended session. */
    static class Forbidden extends Exception {
        private static final long serialVersionUID = 1L;

        Forbidden(String msg) {
            super(msg);
        }
    }

    static class Request {
        final HttpExchange exchange;
        final String path;
        final Map<String, String> params;
        final String base;

        Request(HttpExchange exchange, String path, Map<String, String> params, String base) {
            this.exchange = exchange;
            this.path = path;
            this.params = params;
            this.base = base;
        }

        String param(String key) {
            String value = params.get(key);
            return value == null ? "" : value.trim();
        }

        int intParam(String key, int defaultValue) {
            try {
                return Integer.parseInt(param(key));
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }

        String token() {
            String token = exchange.getRequestHeaders().getFirst("token");
            return token == null ? "" : token.trim();
        }

        /** A path from the seed made absolute on this server; absolute URLs stay as they are. */
        String url(String path) {
            if (path == null || path.isEmpty() || path.contains("://")) {
                return path;
            }
            return base + (path.startsWith("/") ? path.substring(1) : path);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                    parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
                }
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host == null ? getBaseUrl() : "http://" + host + "/";
            Request req = new Request(ex, path, params, base);
            if (path.startsWith("/img/")) {
                sendBytes(ex, 200, "image/png", picture(path));
                return;
            }
            RawHandler rawHandler = rawRoutes.getOrDefault(path, rawRoutes.get(path.substring(0, path.lastIndexOf('/') + 1)));
            if (rawHandler != null) {
                Raw raw = rawHandler.answer(req);
                if (raw == null) {
                    send(ex, 404, error(404, "not found: " + path));
                } else {
                    sendBytes(ex, 200, raw.type, raw.bytes);
                }
                return;
            }
            JsonElement answer;
            try {
                answer = route(req);
            } catch (Forbidden f) {
                send(ex, 403, error(403, f.getMessage()));
                return;
            }
            if (answer == null) {
                send(ex, 404, error(404, "no such endpoint: " + path));
            } else {
                send(ex, 200, answer);
            }
        } catch (RuntimeException e) {
            send(ex, 500, error(500, String.valueOf(e)));
        } finally {
            // Logged once answered, so a request seen in the log has had its effect (a code sent).
            requestLog.add(path);
        }
    }

    private JsonElement route(Request req) throws Forbidden {
        switch (req.path) {
            case "/hosts.json":
                return hosts(req);
            case "/api/v1/app/config.json":
                return appConfig(req);
            case "/api/v1/ad/config.json":
                return adConfig(req);
            case "/api/v1/video/streamRewardInfo.json":
                return streamRewardInfo(req);
            case "/live/sensitive_word.json":
                return store.sensitiveWords.deepCopy();
            case "/api/v1/video/hot.json":
                return feed(req, FeedType.RECOMMEND);
            case "/api/v1/video/popular.json":
                return feed(req, FeedType.POPULAR);
            case "/api/v1/video/subscribe.json":
                return feed(req, FeedType.ATTENTION);
            case "/api/v1/user/info.json":
                return userInfo(req);
            case "/api/v1/user/getCheckCode.json":
                return getCheckCode(req);
            case "/api/v1/user/register.json":
                return register(req);
            case "/v4/user/login.json":
                return thirdPartyLogin(req);
            case "/v4/user/logout.json":
                return logout(req);
            case "/api/v1/user/uploadPushInfo.json":
                return uploadPushInfo(req);
            case "/api/v1/user/follow.json":
                return follow(req, true);
            case "/api/v1/user/unfollow.json":
                return follow(req, false);
            case "/api/v1/app/indicator.json":
                return indicator(req);
            case "/api/v1/op/opList.json":
                return opList(req);
            case "/m/log":
                return analyticsLog(req);
            case "/m/and":
                return appUpdate(req);
            case "/admobgen/config":
                return admobgenConfig(req);
            case "/admobgen/report":
                return admobgenReport(req);
            case "/public/getCommonStartUpAd.shtml":
            case "/goad/ad/data/startup":
            case "/ad/reward/startup":
                return admobileAd(req, "startup");
            case "/public/getCommonBannerAd.shtml":
            case "/goad/ad/data/banner":
            case "/ad/reward/banner":
                return admobileAd(req, "banner");
            case "/public/getCommonInformationAd.shtml":
            case "/goad/ad/data/flow":
            case "/ad/reward/flow":
                return admobileAd(req, "flow");
            case "/goad/ad/data/vod":
                return admobileAd(req, "vod");
            case "/stub/sms":
                return sms(req);
            case "/stub/requests":
                return gson.toJsonTree(getRequestLog());
            default:
                if (routes.containsKey(req.path)) {
                    return routes.get(req.path).answer(req);
                }
                return req.path.startsWith("/admobile/report/") ? ok() : null;
        }
    }

    // ------------------------------------------------------------------ endpoints

    /** Host discovery: every service of the app lives on this server. */
    private JsonElement hosts(Request req) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"api120", "feedback", "picstat", "stat", "appupdate", "op", "img", "static", "m", "wap"}) {
            o.addProperty(key, req.base);
        }
        return o;
    }

    /** ServiceConfigContent: the seed's settings, with its page addresses on this server. */
    private JsonElement appConfig(Request req) throws Forbidden {
        currentUser(req, false);
        JsonObject o = store.appConfig.deepCopy();
        for (String key : new String[]{"tab2_url", "tab3_url", "share_url", "mall_link_url", "ad_link_url", "ad_xiqu_url", "fire_game_room_url"}) {
            if (o.has(key)) {
                o.addProperty(key, req.url(o.get(key).getAsString()));
            }
        }
        o.addProperty("status", 0);
        return o;
    }

    /** BaseAdConfigContent. */
    private JsonElement adConfig(Request req) throws Forbidden {
        currentUser(req, false);
        JsonObject o = store.adConfig.deepCopy();
        o.addProperty("status", 0);
        return o;
    }

    /**
     * VideoListAdContent: the reward settings, and for a signed-in user the red packets taken and
     * those left to take (a round to start with, one more per timed reward), and the ad rewards
     * taken.
     */
    private JsonElement streamRewardInfo(Request req) throws Forbidden {
        Store.User user = currentUser(req, false);
        JsonObject reward = store.rewardInfo.deepCopy();
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        if (user != null) {
            int round = reward.has("redpackRoundTimes") ? reward.get("redpackRoundTimes").getAsInt() : 0;
            reward.addProperty("unReceivedRedpackCount", Math.max(0, round + user.redpackEarned - user.redpackTimes));
            reward.addProperty("adRedpackCount", user.adRewardTimes);
            JsonObject redpack = new JsonObject();
            redpack.addProperty("redpackTimes", user.redpackTimes);
            redpack.addProperty("amount", String.format("%.2f", user.redpackAmount));
            o.add("redpackInfo", redpack);
        }
        o.add("videoRewardInfo", reward);
        return o;
    }

    private enum FeedType { RECOMMEND, POPULAR, ATTENTION }

    /**
     * CardContent of video cards (cardPage): recommend by engagement, popular by plays, attention
     * the videos of the users the caller follows (newest first, sign-in needed).
     */
    private JsonElement feed(Request req, FeedType type) throws Forbidden {
        Store.User user = currentUser(req, type == FeedType.ATTENTION);
        List<Store.Video> list;
        synchronized (store) {
            list = new ArrayList<>(store.videos.values());
        }
        if (type == FeedType.ATTENTION) {
            synchronized (store) {
                user.subscribesSeen = System.currentTimeMillis();
            }
            List<Store.Video> followed = new ArrayList<>();
            for (Store.Video v : list) {
                if (user.follows.contains(v.uid)) {
                    followed.add(v);
                }
            }
            list = followed;
            list.sort(Comparator.comparingLong((Store.Video v) -> v.createTime).reversed());
        } else if (type == FeedType.POPULAR) {
            list.sort(Comparator.comparingLong((Store.Video v) -> v.playCount).reversed());
        } else {
            list.sort(Comparator.comparingLong((Store.Video v) -> (long) v.likeCount + 2L * v.commentCount + 3L * v.shareCount).reversed());
        }
        JsonObject o = cardPage(req, list, user);
        o.add("adWrapper", store.feedAd.deepCopy());
        return o;
    }

    /** UserInfoContent: the caller (no showUid, sign-in needed) or the user showUid. */
    private JsonElement userInfo(Request req) throws Forbidden {
        Store.User viewer = currentUser(req, req.param("showUid").isEmpty());
        JsonObject o = new JsonObject();
        String showUid = req.param("showUid");
        if (showUid.isEmpty() || (viewer != null && showUid.equals(viewer.uid))) {
            o.addProperty("success", true);
            o.add("user", selfView(req, viewer, null));
            return o;
        }
        Store.User shown;
        synchronized (store) {
            shown = store.users.get(showUid);
        }
        if (shown == null) {
            o.addProperty("success", false);
            o.addProperty("msg", "User not found");
            return o;
        }
        o.addProperty("success", true);
        o.add("user", publicView(req, shown, viewer));
        return o;
    }

    /**
     * Sends a sign-in code to the phone (into the SMS outbox); without a phone, to the signed-in
     * user's own (set password, lock password). Answers {success,msg}.
     */
    private JsonElement getCheckCode(Request req) throws Forbidden {
        Store.User user = currentUser(req, false);
        String phone = req.param("phone");
        if (phone.isEmpty() && user != null && user.phone != null) {
            phone = user.phone;
        }
        JsonObject o = new JsonObject();
        if (!PHONE.matcher(phone).matches()) {
            o.addProperty("success", false);
            o.addProperty("msg", "Please enter a valid phone number");
            return o;
        }
        String scene = req.param("scene");
        store.sendCode(phone, scene.isEmpty() ? "register" : scene);
        o.addProperty("success", true);
        o.addProperty("msg", "");
        return o;
    }

    /**
     * Phone sign-in: with the code last sent to the phone, finds the phone's account or opens one
     * (joined to the inviter whose room number is invitationCode), stores the password hash the
     * app sends, and starts a session. UserInfoContent; loginFlag is set for an existing account.
     */
    private JsonElement register(Request req) throws Forbidden {
        currentUser(req, false);
        String phone = req.param("phone");
        String inviteCode = req.param("invitationCode");
        JsonObject o = new JsonObject();
        if (!PHONE.matcher(phone).matches()) {
            return fail(o, "Please enter a valid phone number");
        }
        Store.User inviter = null;
        if (!inviteCode.isEmpty()) {
            inviter = store.userByRoomId(inviteCode);
            if (inviter == null) {
                return fail(o, "Invalid invitation code");
            }
        }
        if (!store.takeCode(phone, req.param("checkCode"))) {
            return fail(o, "Wrong verification code");
        }
        Store.User user;
        boolean existing;
        synchronized (store) {
            user = store.userByPhone(phone);
            existing = user != null;
            if (user == null) {
                user = store.newUser("user" + phone.substring(phone.length() - 4));
                user.phone = phone;
            }
            if (inviter != null && user.invitedBy == null && !inviter.uid.equals(user.uid)) {
                user.invitedBy = inviter.uid;
            }
            if (!req.param("passwd").isEmpty()) {
                user.passwd = req.param("passwd");
            }
        }
        String token = store.issueToken(user);
        o.addProperty("success", true);
        o.addProperty("msg", "");
        o.addProperty("loginFlag", existing);
        o.add("user", selfView(req, user, token));
        return o;
    }

    /**
     * Third-party sign-in (LoginAction): finds or opens the account of (source, thirdPartyId) and
     * starts a session. Answers the bare UserInfo.
     */
    private JsonElement thirdPartyLogin(Request req) throws Forbidden {
        currentUser(req, false);
        String source = req.param("source");
        String thirdPartyId = req.param("thirdPartyId");
        if (!THIRD_PARTY_SOURCES.contains(source) || thirdPartyId.isEmpty()) {
            JsonObject o = new JsonObject();
            o.addProperty("msg", "Missing account of the platform");
            return o;
        }
        Store.User user;
        synchronized (store) {
            user = store.userByThirdParty(source, thirdPartyId);
            if (user == null) {
                String nick = req.param("nickName");
                user = store.newUser(nick.isEmpty() ? "user" + thirdPartyId : nick);
                user.source = source;
                user.thirdPartyId = thirdPartyId;
                user.picAddress = req.param("picAddress");
            }
            if (!req.param("unionId").isEmpty()) {
                user.unionId = req.param("unionId");
            }
        }
        return selfView(req, user, store.issueToken(user));
    }

    /** Ends the caller's session (the token stops working). */
    private JsonElement logout(Request req) {
        store.dropToken(req.token());
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return o;
    }

    /** Follows or unfollows the user toUid (UserFollower); a follow leaves that user a notice. */
    private JsonElement follow(Request req, boolean follow) throws Forbidden {
        Store.User user = currentUser(req, true);
        String toUid = req.param("toUid");
        synchronized (store) {
            if (!store.users.containsKey(toUid)) {
                return fail(new JsonObject(), "User not found");
            }
            if (toUid.equals(user.uid)) {
                return fail(new JsonObject(), "You cannot follow yourself");
            }
            if (follow ? user.follows.add(toUid) : user.follows.remove(toUid)) {
                if (follow) {
                    store.notice("follow", toUid, user.uid, null, null);
                }
            }
        }
        return ok();
    }

    /** Push binding (PushBindTask): the push client id of the signed-in user's device. */
    private JsonElement uploadPushInfo(Request req) throws Forbidden {
        Store.User user = currentUser(req, true);
        String clientId = req.param("clientId");
        if (clientId.isEmpty()) {
            return fail(new JsonObject(), "Missing clientId");
        }
        synchronized (store) {
            user.pushClientId = clientId;
        }
        return ok();
    }

    /**
     * The message-count poll (LooperCntContent): unread counts (the notices not yet listed in the
     * message lists, and the followed users' videos not yet seen in the attention feed), the
     * caller's votes, whether tasks are open, whether today's gift bag is still to take, and the
     * next poll in seconds.
     */
    private JsonElement indicator(Request req) throws Forbidden {
        Store.User user = currentUser(req, false);
        JsonObject counts = new JsonObject();
        for (String key : new String[]{"accounts", "follows", "votes", "invites", "notices", "liveNotices", "likes",
                "fcRedPack", "comments", "gifts"}) {
            counts.addProperty(key, 0);
        }
        int subscribes = 0;
        if (user != null) {
            ProfileArea.unreadCounts(store, user, counts);
            synchronized (store) {
                for (Store.Video v : store.videos.values()) {
                    if (user.follows.contains(v.uid) && v.createTime > user.subscribesSeen) {
                        subscribes++;
                    }
                }
                JsonObject power = new JsonObject();
                power.addProperty("votes", user.remainVotes);
                power.addProperty("coldDownSeconds", 0);
                power.addProperty("restoreSeconds", 0);
                counts.add("votingPower", power);
            }
        }
        counts.addProperty("subscribes", subscribes);
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("indicator", counts);
        o.addProperty("interval", 60);
        o.addProperty("taskOpen", store.tasks.size() > 0);
        o.addProperty("taskMark", false);
        o.addProperty("giftPackOpen", user != null && !VideoArea.today().equals(user.giftPackDay));
        return o;
    }

    /** Operation banners of one page (?type=, the seed's "page"), their pictures on this server. */
    private JsonElement opList(Request req) throws Forbidden {
        currentUser(req, false);
        JsonArray list = new JsonArray();
        for (JsonElement e : store.ops) {
            JsonObject op = e.getAsJsonObject();
            if (op.has("page") && op.get("page").getAsString().equals(req.param("type"))) {
                JsonObject copy = op.deepCopy();
                copy.remove("page");
                if (copy.has("picUrl")) {
                    copy.addProperty("picUrl", req.url(copy.get("picUrl").getAsString()));
                }
                list.add(copy);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("msg", "");
        o.add("opList", list);
        return o;
    }

    /**
     * Analytics upload (EventSender): the events, separated by ';', are kept in order; each play
     * (stp, with the video's wid) counts on the video's playCount.
     */
    private JsonElement analyticsLog(Request req) {
        int n = 0;
        synchronized (store) {
            for (String event : req.param("events").split(";")) {
                if (!event.trim().isEmpty()) {
                    store.analyticsEvents.add(event.trim());
                    n++;
                    int at = event.indexOf(",wid:");
                    Store.Video played = event.trim().startsWith("t:stp,") && at > 0 ? store.videos.get(event.substring(at + 5).split(",")[0].trim()) : null;
                    if (played != null) {
                        played.playCount++;
                    }
                }
            }
        }
        JsonObject o = ok();
        o.addProperty("received", n);
        return o;
    }

    /**
     * The update check (UpdateUtil, PartnerVertion): the newest release in the seed; its download
     * address only when it is newer than the versionCode asked with, so the app offers it.
     */
    private JsonElement appUpdate(Request req) {
        JsonObject release = store.appRelease.deepCopy();
        int remote = release.has("remoteVersionCode") ? release.get("remoteVersionCode").getAsInt() : 0;
        if (remote > req.intParam("versionCode", 0) && release.has("downloadUrl")) {
            release.addProperty("downloadUrl", req.url(release.get("downloadUrl").getAsString()));
        } else {
            release.remove("downloadUrl");
        }
        return release;
    }

    /**
     * A picture for an image address (covers, avatars, banners): a PNG in two colours taken from
     * the path, portrait for video covers, square for avatars; a video cover, which the feed lays
     * its tabs and white counts over, is one dark colour.
     */
    private static byte[] picture(String path) throws IOException {
        int w = 320;
        int h = 180;
        if (path.startsWith("/img/video/") || path.startsWith("/img/live/")) {
            w = 360;
            h = 640;
        } else if (path.startsWith("/img/avatar/")) {
            w = 120;
            h = 120;
        }
        int hash = path.hashCode();
        float hue = ((hash >>> 8) % 360) / 360f;
        java.awt.Color top = java.awt.Color.getHSBColor(hue, 0.55f, 0.85f);
        java.awt.Color bottom = java.awt.Color.getHSBColor((hue + 0.15f) % 1f, 0.7f, 0.35f);
        if (path.startsWith("/img/video/")) {
            top = bottom = java.awt.Color.getHSBColor(hue, 0.6f, 0.25f);
        }
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            float t = y / (float) Math.max(1, h - 1);
            int rgb = new java.awt.Color(
                    Math.round(top.getRed() + (bottom.getRed() - top.getRed()) * t),
                    Math.round(top.getGreen() + (bottom.getGreen() - top.getGreen()) * t),
                    Math.round(top.getBlue() + (bottom.getBlue() - top.getBlue()) * t)).getRGB();
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * The ad SDK's config (cn.ixdania.admobgensdk AdManager.applyConfig): for the known appId, the
     * platforms asked for (all when none is named) and the ad entries on those platforms.
     */
    private JsonElement admobgenConfig(Request req) throws Forbidden {
        JsonObject cfg = store.admobgen;
        String appId = cfg.has("appId") ? cfg.get("appId").getAsString() : "";
        if (!appId.equals(req.param("appId"))) {
            throw new Forbidden("unknown appId");
        }
        Set<String> wanted = new HashSet<>();
        for (String p : req.param("platforms").split(",")) {
            if (!p.trim().isEmpty()) {
                wanted.add(p.trim());
            }
        }
        JsonArray platforms = new JsonArray();
        for (JsonElement e : cfg.getAsJsonArray("platforms")) {
            String name = e.getAsJsonObject().get("sdkName").getAsString();
            if (wanted.isEmpty() || wanted.contains(name)) {
                platforms.add(e.deepCopy());
            }
        }
        JsonArray adEntries = new JsonArray();
        for (JsonElement e : cfg.getAsJsonArray("adEntries")) {
            JsonObject slot = e.getAsJsonObject().deepCopy();
            JsonArray kept = new JsonArray();
            for (JsonElement entry : slot.getAsJsonArray("entries")) {
                String platform = entry.getAsJsonObject().get("platform").getAsString();
                if (wanted.isEmpty() || wanted.contains(platform)) {
                    kept.add(entry);
                }
            }
            if (kept.size() > 0) {
                slot.add("entries", kept);
                adEntries.add(slot);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("downloadTip", cfg.has("downloadTip") ? cfg.get("downloadTip").getAsInt() : 0);
        o.add("platforms", platforms);
        o.add("adEntries", adEntries);
        return o;
    }

    /** An ad event of the SDK (request, success, display, click), kept in order. */
    private JsonElement admobgenReport(Request req) throws Forbidden {
        String appId = store.admobgen.has("appId") ? store.admobgen.get("appId").getAsString() : "";
        if (!appId.equals(req.param("appId"))) {
            throw new Forbidden("unknown appId");
        }
        synchronized (store) {
            store.adReports.add(req.param("platform") + " " + req.param("adType") + "_" + req.param("adIndex")
                    + " " + req.param("event"));
        }
        return ok();
    }

    /** Report lists of an ad (zalverio AdParser's keys) and the event each one stands for. */
    private static final String[][] AD_REPORTS = {{"displayreport", "display"}, {"clickreport", "click"}};
    private static final String[][] VIDEO_REPORTS = {{"videoLoadedReport", "video_loaded"},
            {"videoStartReport", "video_start"}, {"videoFinishReport", "video_finish"},
            {"videoCloseReport", "video_close"}, {"videoCallBackReport", "reward"}};

    /**
     * The SDK's own ad network (zalverio AdRequester): the seed's ad of the kind the path asks for,
     * in the JSON AdParser reads, its addresses on this server and a report address per event
     * (admobile/report/KIND/EVENT, answered and logged like any request). A POST must carry the
     * encrypted payload (v=2, json); its content is not read, the path decides.
     */
    private JsonElement admobileAd(Request req, String kind) {
        if ("POST".equalsIgnoreCase(req.exchange.getRequestMethod())
                && (!"2".equals(req.param("v")) || req.param("json").isEmpty())) {
            return error(400, "missing payload");
        }
        JsonObject ads = store.admobile.has("ads") ? store.admobile.getAsJsonObject("ads") : new JsonObject();
        if (!ads.has(kind)) {
            return error(404, "no ad of kind " + kind);
        }
        JsonObject ad = ads.getAsJsonObject(kind).deepCopy();
        for (String key : new String[]{"url", "uri", "imageUrl", "adico", "videoUrl"}) {
            if (ad.has(key)) {
                ad.addProperty(key, req.url(ad.get(key).getAsString()));
            }
        }
        if (ad.has("imageList")) {
            JsonArray images = new JsonArray();
            for (JsonElement e : ad.getAsJsonArray("imageList")) {
                images.add(req.url(e.getAsString()));
            }
            ad.add("imageList", images);
        }
        List<String[]> reports = new ArrayList<>(Arrays.asList(AD_REPORTS));
        if (ad.has("adMaterialType") && ad.get("adMaterialType").getAsInt() != 0) {
            reports.addAll(Arrays.asList(VIDEO_REPORTS));
        }
        for (String[] report : reports) {
            JsonArray urls = new JsonArray();
            urls.add(req.url("admobile/report/" + kind + "/" + report[1]));
            ad.add(report[0], urls);
        }
        return ad;
    }

    /** The SMS outbox: the last code sent to ?phone= (null when none was sent). */
    private JsonElement sms(Request req) {
        synchronized (store) {
            for (int i = store.outbox.size() - 1; i >= 0; i--) {
                Store.SentCode sent = store.outbox.get(i);
                if (sent.phone.equals(req.param("phone"))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("phone", sent.phone);
                    o.addProperty("scene", sent.scene);
                    o.addProperty("code", sent.code);
                    return o;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ views

    /**
     * The caller, from the token header: a token the server does not know is refused (403), as is
     * a missing one where required.
     */
    Store.User currentUser(Request req, boolean required) throws Forbidden {
        String token = req.token();
        if (token.isEmpty()) {
            if (required) {
                throw new Forbidden("not signed in");
            }
            return null;
        }
        Store.User user = store.userByToken(token);
        if (user == null) {
            throw new Forbidden("session ended");
        }
        return user;
    }

    /** CoinVideo. */
    JsonObject videoView(Request req, Store.Video v, Store.User viewer) {
        JsonObject o = new JsonObject();
        Store.User publisher;
        synchronized (store) {
            publisher = store.users.get(v.uid);
        }
        o.addProperty("wid", v.wid);
        o.addProperty("title", v.title);
        o.addProperty("imgUrl", req.url(v.imgUrl));
        if (!v.videoSize.isEmpty()) {
            o.addProperty("videoSize", v.videoSize);
        }
        o.addProperty("duration", v.duration);
        o.addProperty("playCount", v.playCount);
        o.addProperty("likeCount", v.likeCount);
        o.addProperty("commentCount", v.commentCount);
        o.addProperty("shareCount", v.shareCount);
        o.addProperty("totalDiamond", v.totalDiamond);
        o.addProperty("totalScore", v.totalDiamond);
        o.addProperty("ups", v.votedBy.size());
        o.addProperty("popular", v.playCount);
        o.addProperty("createTime", String.valueOf(v.createTime));
        o.addProperty("status", 1);
        o.addProperty("liked", viewer != null && v.likedBy.contains(viewer.uid));
        o.addProperty("voted", viewer != null && v.votedBy.contains(viewer.uid));
        if (publisher != null) {
            o.add("publisher", publicView(req, publisher, viewer));
        }
        return o;
    }

    /** CardContent: the video cards of list, size at a time from start, lastPos -1 on the last page. */
    JsonObject cardPage(Request req, List<Store.Video> list, Store.User viewer) {
        int start = Math.max(0, req.intParam("start", 0));
        int size = req.intParam("size", 10);
        if (size <= 0) {
            size = 10;
        }
        int end = Math.min(list.size(), start + size);
        JsonArray cards = new JsonArray();
        for (int i = start; i < end; i++) {
            JsonObject card = new JsonObject();
            card.addProperty("ct", "video");
            card.add("video", videoView(req, list.get(i), viewer));
            cards.add(card);
        }
        JsonObject o = ok();
        o.add("cards", cards);
        o.addProperty("lastPos", end >= list.size() ? -1 : end);
        return o;
    }

    /**
     * UserInfo as others see it; isFocus tells whether viewer follows the user. The counts of the
     * works tabs are those of the lists (Store.works); own likes and votes are those of the user's videos.
     */
    JsonObject publicView(Request req, Store.User u, Store.User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", u.uid);
        o.addProperty("nickName", u.nickName);
        o.addProperty("picAddress", req.url(u.picAddress));
        o.addProperty("signature", u.signature);
        o.addProperty("sex", u.sex);
        o.addProperty("city", u.city);
        o.addProperty("birthday", u.birthday);
        o.addProperty("level", u.level);
        o.addProperty("userLevel", u.userLevel);
        o.addProperty("vip", u.vip);
        o.addProperty("roomId", u.roomId);
        o.addProperty("isAnchor", u.isAnchor);
        o.addProperty("fansCount", store.fansCount(u.uid));
        synchronized (store) {
            o.addProperty("focusCount", u.follows.size());
            o.addProperty("pubCount", store.works(u.uid, "publish").size());
            o.addProperty("likeCount", store.works(u.uid, "like").size());
            o.addProperty("voteCount", store.works(u.uid, "vote").size());
            o.addProperty("shareCount", store.works(u.uid, "share").size());
            int likes = 0;
            int votes = 0;
            for (Store.Video v : store.videosOf(u.uid)) {
                likes += v.likeCount;
                votes += v.votedBy.size();
            }
            o.addProperty("ownLikeCount", likes);
            o.addProperty("ownVoteCount", votes);
        }
        o.addProperty("isFocus", viewer != null && viewer.follows.contains(u.uid));
        return o;
    }

    /** UserInfo of the signed-in user about themselves; token only when a session was just made. */
    JsonObject selfView(Request req, Store.User u, String token) {
        JsonObject o = publicView(req, u, null);
        if (token != null) {
            o.addProperty("token", token);
        }
        o.addProperty("source", u.source);
        o.addProperty("bindMobile", u.phone == null ? "" : u.phone);
        o.addProperty("diamond", u.diamond);
        o.addProperty("ticketCount", u.ticketCount);
        o.addProperty("totalScore", Double.parseDouble(u.diamond));
        o.addProperty("remainVotes", u.remainVotes);
        o.addProperty("createTime", u.createTime);
        o.addProperty("bindInvitationCode", u.invitedBy != null);
        o.addProperty("needShowGiftBag", !u.giftCardReceived);
        return o;
    }

    // ------------------------------------------------------------------ helpers

    static JsonObject fail(JsonObject o, String msg) {
        o.addProperty("success", false);
        o.addProperty("msg", msg);
        return o;
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return o;
    }

    static JsonObject error(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        return o;
    }

    private void send(HttpExchange ex, int code, JsonElement body) throws IOException {
        sendBytes(ex, code, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(key, value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
