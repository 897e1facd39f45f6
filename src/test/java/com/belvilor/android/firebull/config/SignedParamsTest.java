/*
 * Checks how WaquAPI.parseGetUrl and PostParams.getPostParams sign requests. setUp points the API
 * host at a local address through prefs, resets WaquAPI.instance before and after each test, and
 * logs in uid 42 with sid device-1. query splits a URL's query into decoded pairs and fails on any
 * key sent twice. assertCommon then requires every SIGNED key to be non-empty, uid to be 42, ts to
 * be within 5 seconds of now, and ak to equal expectedAk for the given path.
 */
package com.belvilor.android.firebull.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.PrefsUtil;

import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Signed requests: parseGetUrl (ParamBuilder's list) and PostParams carry the common params, and ak is
 * the MD5 of ts + sid + platform + appVersion + appName + package name + URL path, so the server can
 * recompute it from what the request carries.
 */
@RunWith(RobolectricTestRunner.class)
public class SignedParamsTest {
    /**
     * Keys that every signed request must carry with a non-empty value; ak, the signature, is also
     * compared against its recomputed value.
     */
    private static final List<String> SIGNED = Arrays.asList("platform", "appName", "sid", "uid", "partner",
            "appVersion", "brand", "model", "osVersion", "ts", "ak");

    @Before
    public void setUp() {
        PrefsUtil.saveCommonStringPrefs("app_common_host", "online");
        PrefsUtil.saveCommonStringPrefs("url_waqu_api", "http://127.0.0.1:9/");
        WaquAPI.instance = null;
        login("42", "device-1");
    }

    @After
    public void tearDown() {
        WaquAPI.instance = null;
    }

    private static void login(String uid, String sid) {
        UserInfo user = new UserInfo();
        user.uid = uid;
        user.sid = sid;
        Session.getInstance().login(user);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text, two digits per byte, so every digest gives 32
     * characters.
     */
    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Joins, with no separators, the request's own ts, sid, platform, appVersion and appName, then
     * the app's package name and the path, which is what the server is expected to rebuild.
     */
    private static String expectedAk(Map<String, String> p, String path) throws Exception {
        return md5(p.get("ts") + p.get("sid") + p.get("platform") + p.get("appVersion") + p.get("appName")
                + RuntimeEnvironment.getApplication().getPackageName() + path);
    }

    private static Map<String, String> query(URL url) throws Exception {
        Map<String, String> params = new HashMap<>();
        // Splitting each pair at its first = keeps a value intact even if it holds =, and decoding
        // turns an encoded value back into its text.
        for (String pair : url.getQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            // A key sent twice would let the server read either value, so it fails here.
            assertFalse("sent twice: " + kv[0], params.containsKey(kv[0]));
            params.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        return params;
    }

    private static void assertCommon(Map<String, String> p, String path) throws Exception {
        for (String key : SIGNED) {
            assertTrue(key + " in " + p, p.get(key) != null && !p.get(key).isEmpty());
        }
        assertEquals("42", p.get("uid"));
        // ts is in seconds, so the clock's milliseconds are divided by 1000 before a skew of up to
        // 5 seconds is allowed.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(p.get("ts"))) <= 5);
        assertEquals(expectedAk(p, path), p.get("ak"));
    }

    @Test
    public void getUrlCarriesCommonParamsEncodedAndAkOfItsPath() throws Exception {
        WaquAPI api = WaquAPI.getInstance();
        ParamBuilder builder = new ParamBuilder();
        // The value holds a space, &, = and non-ASCII text, so it only comes back unchanged from
        // the query parse if parseGetUrl encodes it.
        builder.append("keyword", "牛 a&b=c");
        URL search = new URL(api.parseGetUrl(builder.getParamList(), api.GET_SEARCH_USER_URL));
        Map<String, String> p = query(search);
        assertEquals("/api/v1/search/query.json", search.getPath());
        assertCommon(p, search.getPath());
        assertEquals("牛 a&b=c", p.get("keyword"));
        // GET URLs also carry isWifi and lhNum, which the POST params below must leave out.
        assertTrue(p.containsKey("isWifi") && p.containsKey("lhNum"));

        URL info = new URL(api.parseGetUrl(new ParamBuilder().getParamList(), api.USER_INFO));
        Map<String, String> q = query(info);
        assertCommon(q, "/api/v1/user/info.json");
        // Recomputing the info request's ak with the search path must give a different value,
        // which shows that the path enters the hash.
        assertNotEquals("ak depends on the path", expectedAk(q, search.getPath()), q.get("ak"));
    }

    @Test
    public void postParamsAreSignedForTheUrlPathAndLeaveOutTheUidOfASidUser() throws Exception {
        // The ?from=card suffix checks that ak is signed over the path alone, since assertCommon
        // uses the bare follow.json path.
        String follow = WaquAPI.getInstance().FOLLOW + "?from=card";
        Map<String, String> p = PostParams.getPostParams(follow);
        assertCommon(p, "/api/v1/user/follow.json");
        assertFalse(p.containsKey("isWifi") || p.containsKey("lhNum"));

        // Logging in with the uid equal to the sid gives a user whose params must leave out uid,
        // while ak is still computed the same way.
        login("device-1", "device-1");
        Map<String, String> sidUser = PostParams.getPostParams(follow);
        assertFalse(sidUser.containsKey("uid"));
        assertEquals(expectedAk(sidUser, "/api/v1/user/follow.json"), sidUser.get("ak"));
    }
}
