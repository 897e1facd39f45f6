// Stand-in for the app's backend (not served here): the endpoints of the account jobs: set and reset password, sign-out, WeChat/Weibo/Alipay sign-in, country codes.
// Registered on stubserver.BackendServer; answers are computed from stubserver.Store and the request.
// It also plays the two outside services these sign-ins ask: WeChat's code exchange (behind
// wechatLogin.json) and Weibo's API (2/users/show.json, and 2/statuses/share.json for the app's shares;
// the test host points api.weibo.com here).
package stubserver;

import static stubserver.Store.array;
import static stubserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;

class AccountArea {
    /** An authorisation code as the WeChat client hands it on: 32 hex digits. */
    private static final Pattern WX_CODE = Pattern.compile("[0-9a-f]{32}");

    private final BackendServer server;
    private final Store store;
    private final JsonObject seed;
    /** WeChat codes already exchanged (a code is good once). */
    private final Set<String> usedWechatCodes = new HashSet<>();
    /** Weibo statuses made by shares (the last one's id). */
    private long weiboStatuses;

    AccountArea(BackendServer server) {
        this.server = server;
        this.store = server.store;
        this.seed = store.seed.has("account") ? store.seed.getAsJsonObject("account") : new JsonObject();
        server.on("/api/v1/user/resetLoginPwd.json", this::resetLoginPwd);
        server.on("/lian/country/listCountrys.json", this::countries);
        server.on("/api/v1/user/wechatLogin.json", this::wechatLogin);
        server.on("/api/v1/pocket/getAlipayAuthUrl.json", this::alipayAuthUrl);
        server.on("/2/users/show.json", this::weiboUser);
        server.on("/2/statuses/share.json", this::weiboShare);
        server.on("/stub/account", this::account);
    }

    /**
     * ResultInfoContent. With phone (ReSetPwdActivity): that phone's account; without (SetPwdActivity,
     * signed in): the caller's. The code must be the one last sent to that phone.
     */
    private JsonElement resetLoginPwd(BackendServer.Request req) throws BackendServer.Forbidden {
        String phone = req.param("phone");
        Store.User user;
        if (phone.isEmpty()) {
            user = server.currentUser(req, true);
            phone = user.phone == null ? "" : user.phone;
        } else {
            server.currentUser(req, false);
            user = store.userByPhone(phone);
        }
        JsonObject o = new JsonObject();
        if (user == null || phone.isEmpty()) {
            return BackendServer.fail(o, "No account with this phone number");
        }
        if (req.param("passwd").isEmpty()) {
            return BackendServer.fail(o, "Please enter a password");
        }
        if (!store.takeCode(phone, req.param("checkCode"))) {
            return BackendServer.fail(o, "Wrong verification code");
        }
        synchronized (store) {
            user.passwd = req.param("passwd");
        }
        store.notice("system", user.uid, null, null, "Your login password was changed");
        o.addProperty("success", true);
        o.addProperty("msg", "");
        return o;
    }

    /**
     * CountryCodeContent: the seed's countries whose code, English or Chinese name holds kw (all
     * for an empty kw), grouped by firstChar in A-Z order.
     */
    private JsonElement countries(BackendServer.Request req) {
        String kw = req.param("kw").toLowerCase(Locale.ROOT);
        Map<String, JsonArray> groups = new TreeMap<>();
        for (JsonElement e : array(seed, "countries")) {
            JsonObject c = e.getAsJsonObject();
            String text = (str(c, "code") + " " + str(c, "englist") + " " + str(c, "chinese")).toLowerCase(Locale.ROOT);
            if (kw.isEmpty() || text.contains(kw)) {
                JsonObject copy = c.deepCopy();
                copy.addProperty("image", req.url(str(c, "image")));
                groups.computeIfAbsent(str(c, "firstChar"), k -> new JsonArray()).add(copy);
            }
        }
        JsonArray datas = new JsonArray();
        for (Map.Entry<String, JsonArray> group : groups.entrySet()) {
            JsonObject list = new JsonObject();
            list.addProperty("firstChar", group.getKey());
            list.add("countrys", group.getValue());
            datas.add(list);
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("datas", datas);
        return o;
    }

    /**
     * WeChat sign-in by the authorisation code (LoginAction): the code is exchanged, once, for the
     * WeChat user of the app (the seed's), whose account is found or opened and gets a session.
     * Answers the bare UserInfo, as v4/user/login.json does.
     */
    private JsonElement wechatLogin(BackendServer.Request req) throws BackendServer.Forbidden {
        server.currentUser(req, false);
        String code = req.param("code");
        JsonObject wx = seed.has("wechat") ? seed.getAsJsonObject("wechat") : new JsonObject();
        JsonObject o = new JsonObject();
        synchronized (usedWechatCodes) {
            if (!WX_CODE.matcher(code).matches() || !usedWechatCodes.add(code) || !wx.has("openid")) {
                o.addProperty("msg", "Invalid WeChat code");
                return o;
            }
        }
        Store.User user;
        synchronized (store) {
            user = store.userByThirdParty("02", str(wx, "openid"));
            if (user == null) {
                user = store.newUser(str(wx, "nickname"));
                user.source = "02";
                user.thirdPartyId = str(wx, "openid");
                user.picAddress = str(wx, "headimgurl");
            }
            user.unionId = str(wx, "unionid");
        }
        return server.selfView(req, user, store.issueToken(user));
    }

    /**
     * AuthInfoContent: the signed auth string the Alipay SDK's authV2 takes, with a new target_id
     * each time.
     */
    private JsonElement alipayAuthUrl(BackendServer.Request req) throws BackendServer.Forbidden {
        server.currentUser(req, false);
        JsonObject ali = seed.has("alipay") ? seed.getAsJsonObject("alipay") : new JsonObject();
        String target = UUID.randomUUID().toString().replace("-", "");
        String info = "apiname=com.alipay.account.auth&app_id=" + str(ali, "appId") + "&app_name=mc&auth_type=AUTHACCOUNT"
                + "&biz_type=openservice&method=alipay.open.auth.sdk.code.get&pid=" + str(ali, "pid")
                + "&product_id=APP_FAST_LOGIN&scope=kuaijie&sign_type=RSA2&target_id=" + target
                + "&sign=" + Integer.toHexString((str(ali, "appId") + target).hashCode());
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("alipayAuthUrl", info);
        return o;
    }

    /**
     * Weibo's users/show.json: the profile of uid for an access token; Weibo's error shape (with
     * error_code) for a missing token or an unknown user.
     */
    private JsonElement weiboUser(BackendServer.Request req) {
        JsonObject o = new JsonObject();
        if (!req.param("access_token").startsWith("2.00")) {
            o.addProperty("error", "invalid_access_token");
            o.addProperty("error_code", 21332);
            o.addProperty("request", "/2/users/show.json");
            return o;
        }
        for (JsonElement e : array(seed, "weibo")) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "uid").equals(req.param("uid"))) {
                return weiboProfile(u);
            }
        }
        o.addProperty("error", "User does not exists!");
        o.addProperty("error_code", 20003);
        o.addProperty("request", "/2/users/show.json");
        return o;
    }

    /** A Weibo user; the avatar at the stand-in's own address (the request's Host is Weibo's). */
    private JsonObject weiboProfile(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Long.parseLong(str(u, "uid")));
        o.addProperty("idstr", str(u, "uid"));
        o.addProperty("screen_name", str(u, "screen_name"));
        o.addProperty("name", str(u, "screen_name"));
        o.addProperty("profile_image_url", server.getBaseUrl() + str(u, "profile_image_url"));
        return o;
    }

    /**
     * Weibo's statuses/share.json: the status made from the posted text (status) for the token's
     * user (the Weibo user whose uid follows "2.00" in it, as the SDK's stand-in hands tokens out);
     * Weibo's error shape for any other token.
     */
    private JsonElement weiboShare(BackendServer.Request req) {
        for (JsonElement e : array(seed, "weibo")) {
            JsonObject u = e.getAsJsonObject();
            if (req.param("access_token").startsWith("2.00" + str(u, "uid"))) {
                JsonObject o = new JsonObject();
                long id;
                synchronized (this) {
                    id = ++weiboStatuses;
                }
                o.addProperty("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()));
                o.addProperty("id", id);
                o.addProperty("idstr", String.valueOf(id));
                o.addProperty("text", req.param("status"));
                o.add("user", weiboProfile(u));
                return o;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("error", "invalid_access_token");
        o.addProperty("error_code", 21332);
        o.addProperty("request", "/2/statuses/share.json");
        return o;
    }

    /** Test read: the account of ?phone= or ?uid= (uid, phone, password hash, source, name). */
    private JsonElement account(BackendServer.Request req) {
        Store.User user;
        synchronized (store) {
            user = req.param("phone").isEmpty() ? store.users.get(req.param("uid")) : store.userByPhone(req.param("phone"));
        }
        if (user == null) {
            return null;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("uid", user.uid);
        fields.put("phone", user.phone);
        fields.put("passwd", user.passwd);
        fields.put("source", user.source);
        fields.put("thirdPartyId", user.thirdPartyId);
        fields.put("unionId", user.unionId);
        fields.put("nickName", user.nickName);
        return server.gson.toJsonTree(fields);
    }
}
