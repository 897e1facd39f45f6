/*
 * Resolves a video page address into a playable stream URL by running a JavaScript parser with
 * Rhino, then reports the outcome to a Handler and an analytics event. The script text is read
 * from the "sync_parser_sd" preference and prefixed with source. That prefix binds JS helpers to
 * this class's static methods, which in turn call ParseNetworkHelper. parse calls the script's
 * sniff function and copies its JSON reply into a ParseVideo. Everything, including the script's
 * network requests, runs synchronously on the calling thread.
 */
package com.belvilor.android.firebull.task.parser;

import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

public class VideoSiteParser {

    /**
     * Key under which ParseNetworkHelper stores the response body alongside the header names.
     */
    public static final String HTML_BODY = "body";

    /**
     * Prelude evaluated before every script. It loads this class through javaLoader, which
     * runScript binds, and wraps reflected static Methods as JS functions. Renaming these methods,
     * or changing their parameter types or static modifier, breaks getMethod when the script
     * starts.
     */
    public static final String source = "var ScriptAPI = java.lang.Class.forName(\"" + VideoSiteParser.class.getName() + "\", true, javaLoader);" +
            "var methodLog = ScriptAPI.getMethod(\"log\", [java.lang.String]);" +
            "var log = function(msg) {" +
            "methodLog.invoke(null, msg);" +
            "};" +
            "var methodRead = ScriptAPI.getMethod(\"getHtmlUrl\", [java.lang.String,java.util.Map]);" +
            "var getHtmlUrl = function(url,headers) {" +
            "return methodRead.invoke(null,url,headers);" +
            "};" +
            "var methodWrite = ScriptAPI.getMethod(\"postHtmlUrl\", [java.lang.String,java.util.Map,java.lang.String]);" +
            "var postHtmlUrl = function(url,headers,body) {" +
            "return methodWrite.invoke(null,url,headers,body);" +
            "};" +
            "var methodmd5 = ScriptAPI.getMethod(\"md5\", [java.lang.String]);" +
            "var md5 = function(msg) {" +
            "return methodmd5.invoke(null,msg);" +
            "};" +
            "var methodReadHeader = ScriptAPI.getMethod(\"getHtmlUrlAndHeader\", [java.lang.String,java.util.Map]);" +
            "var getHtmlUrlAndHeader = function(url,headers) {" +
            "return methodReadHeader.invoke(null,url,headers);" +
            "};";

    /**
     * Receives parse results; may be null, and every send checks for that.
     */
    public Handler handler;

    /**
     * Values copied from the script's JSON reply. When the script fails, the remaining fields keep
     * their defaults (null, false, 0).
     */
    class ParseVideo {
        public String title;
        public String videoSiteUri;
        public boolean multiple;
        public long duration;
        public String videoUri;
        //标清
        public String videoUriSD;
        //高清
        public String videoUriHD720;
        public String videoUriED;
        public String videoUriHD1080;

        public ParseVideo() {}
    }

    public VideoSiteParser(Handler handler) {
        this.handler = handler;
    }

    @JavascriptInterface
    public static void log(String msg) {
        LogUtil.d("----jsLog: " + msg);
    }

    /**
     * Returns null both when the two attempts fail and when the final status is not 200.
     */
    @JavascriptInterface
    public static String getHtmlUrl(String url, Map<String, String> headers) {
        Map<String, String> resMap = ParseNetworkHelper.get(url, headers);
        if (resMap == null) {
            return null;
        }
        return resMap.get(HTML_BODY);
    }

    /**
     * Gives scripts the whole map: the body under HTML_BODY plus the joined header values.
     */
    @JavascriptInterface
    public static Map<String, String> getHtmlUrlAndHeader(String url, Map<String, String> headers) {
        return ParseNetworkHelper.get(url, headers);
    }

    @JavascriptInterface
    public static String postHtmlUrl(String url, Map<String, String> headers, String body) {
        return ParseNetworkHelper.post(url, headers, body);
    }

    @JavascriptInterface
    public static String md5(String msg) {
        return CommonUtil.getMd5String(msg);
    }

    public void getVideoDownLoadUrl(String videoSite) {
        parse(videoSite);
    }

    /**
     * Sends message 10000 when no script is stored, and 10001 when the script yields no video URI.
     * On success it sends 10002 with the URI in obj. Each outcome logs elapsed milliseconds, with
     * r=1 only on success.
     */
    private void parse(String videoSite) {
        if (StringUtil.isNull(videoSite)) {
            return;
        }
        long start = System.currentTimeMillis();
        String parser = PrefsUtil.getCommonStringPrefs("sync_parser_sd", "");
        if (StringUtil.isNull(parser)) {
            if(handler != null){
                handler.sendEmptyMessage(10000);
            }
            analyticsParse(videoSite, System.currentTimeMillis() - start, 0);
            return;
        }
        // runScript never returns null, so every script failure surfaces here as a null videoUri.
        ParseVideo parseVideo = runScript(parser, "sniff", new Object[] { videoSite, "and" });
        if (StringUtil.isNull(parseVideo.videoUri)) {
            if(handler != null){
            	handler.sendEmptyMessage(10001);
            }
            
            analyticsParse(videoSite, System.currentTimeMillis() - start, 0);
            return;
        }

        // With multiple set, videoUri holds JSON array text, for example ["a","b"] becomes "a".
        // When the array is empty or unparsable, the original string is sent unchanged.
        if (parseVideo.multiple) {
            try {
                JSONArray videos = new JSONArray(parseVideo.videoUri);
                if (videos.length() > 0) {
                    parseVideo.videoUri = videos.getString(0);
                }
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }

        if (handler != null) {
        	Message msg = new Message();
        	msg.what = 10002;
            msg.obj = parseVideo.videoUri;
        	handler.sendMessage(msg);
        }

        analyticsParse(videoSite, System.currentTimeMillis() - start, 1);
    }
    
    private void analyticsParse(String url, long tm, int r){
        String url1 = url;
        if(StringUtil.isNotNull(url)){
            url1 = url.replace("http://", "").replace("https://", "");
        }
        Analytics.getInstance().event("par", "url:" + url1, "tm:" + tm, "r:" + r);
    }

    /**
     * Each call enters a fresh Rhino context and scope. Optimization level -1 makes Rhino
     * interpret the script rather than generate JVM bytecode, which Android cannot load.
     */
    private ParseVideo runScript(String script, String method, Object [] args) {
        ParseVideo pv = new ParseVideo();
        Context cx = Context.enter();
        cx.setOptimizationLevel(-1);
        try {
            ScriptableObject scope = cx.initStandardObjects();
            ScriptableObject.putProperty(scope, "javaContext", Context.javaToJS(this, scope));
            ScriptableObject.putProperty(scope, "javaLoader", Context.javaToJS(getClass().getClassLoader(), scope));
            cx.evaluateString(scope, source + script, getClass().getSimpleName(), 1, null);
            // find our method and call it, converting it from a Rhino object to a Java object along the way
            Function meth = (Function) scope.get(method, scope);
            String res = (String) meth.call(cx, scope, scope, args);
            JSONObject videoInfo = new JSONObject(res);
            // getString throws on a missing key and aborts the copy, keeping fields set before it.
            // A reply without "title" therefore leaves videoUri null, and parse sends 10001.
            // multiple and duration are optional and default to false and 0.
            pv.title = videoInfo.getString("title");
            pv.videoSiteUri = videoInfo.getString("uri");
            pv.multiple = videoInfo.optBoolean("multiple");
            pv.duration = videoInfo.optLong("duration");
            pv.videoUri = videoInfo.getString("video_uri");
            pv.videoUriSD = videoInfo.getString("video_uri_sd");
            pv.videoUriED = videoInfo.getString("video_uri_ed");
            pv.videoUriHD720 = videoInfo.getString("video_uri_hd720");
            pv.videoUriHD1080 = videoInfo.getString("video_uri_hd1080");
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            // Pairs with Context.enter() on every path and must run on the same thread.
            Context.exit();
        }

        return pv;
    }
}
