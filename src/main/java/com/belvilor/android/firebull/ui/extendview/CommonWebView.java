/*
 * Extends WebView with fixed settings and helpers. Pages load with device, app and user query
 * parameters appended, native code can call page JavaScript functions, share metadata can be read
 * from the page, and non-web schemes are handed to other apps. Settings are applied once from
 * either constructor. loadWebUrl builds the final URL through contactUserInfoUrl, which calls
 * getWapUrl once per parameter, and remembers it for getLoadUrl; scroll offsets go to the listener
 * set with setScrollListener.
 */
package com.belvilor.android.firebull.ui.extendview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.utils.SdkLevelUtil;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.net.URLEncoder;

public class CommonWebView extends WebView {
    /**
     * Name of the page-side bridge object that the script from getShareBridgeData calls.
     */
    public static final String WAQU_BRIDGE = "waqubridge";

    /**
     * Context from the constructor; nativeCallBackJs casts it to Activity, and notifyOtherSchema
     * starts activities with it.
     */
    public Context mContext;
    /**
     * Final URL of the last load, including appended parameters; it stays null until a load runs.
     */
    public String mLoadUrl;

    public OnScrollChangeListener mScrollListener;

    public interface OnScrollChangeListener {
        void onScrollChanged(int firstPixel);
    }

    public CommonWebView(Context context) {
        super(context);
        init(context);
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Appends key=value unless url is null or empty or already has the key after ? or &, in which
     * case url is returned unchanged, so values already present win. For example a.com gives
     * a.com?k=v, a.com?x=1 gives a.com?x=1&k=v, and a.com? gives a.com?k=v. The value is appended
     * as given.
     */
    private String getWapUrl(String url, String key, String value) {
        if (StringUtil.isNull(url) || url.contains("&" + key + "=") || url.contains("?" + key + "=")) {
            return url;
        }
        if (url.contains("?")) {
            if (!url.endsWith("?") && !url.endsWith("&")) {
                url += "&" + key + "=" + value;
            } else {
                url += key + "=" + value;
            }
        } else {
            url += "?" + key + "=" + value;
        }
        return url;
    }

    private void init(Context context) {
        mContext = context;
        initWebSettings();
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebSettings() {
        // An exception at any step is swallowed, so settings after the failing call are not
        // applied.
        try {
            WebSettings setting = getSettings();
            if (setting == null) {
                return;
            }

            setting.setSupportZoom(false);
            setting.setSavePassword(false); // 关闭保存密码功能
            setting.setAllowFileAccess(false); // 关闭文件访问
            setting.setBuiltInZoomControls(true); // 启用缩放控制
            setting.setJavaScriptEnabled(true); // 启用js
            setting.setDomStorageEnabled(true);
            setting.setBlockNetworkImage(false); // 显示图片
            setting.setCacheMode(WebSettings.LOAD_DEFAULT); // 从缓存或网络加载页面
            setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
            setting.setUseWideViewPort(true);
            setting.setLoadWithOverviewMode(true);
            // setMixedContentMode exists only from Lollipop, so older releases skip it.
            if (SdkLevelUtil.isLollipop()) {
                setting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            // Keeps the default user agent and appends the app marker and version name after a
            // space.
            setting.setUserAgentString(new StringBuilder(setting.getUserAgentString()).append(" ").append(
                            "Waqu/android Version/").
                    append(Application.getInstance().getVersionName()).toString());
        } catch (Exception e) {
        }
    }

    @SuppressLint("DefaultLocale")
    public String contactUserInfoUrl(String url) {
        // Null or empty input gives an empty string, not a URL.
        if (StringUtil.isNull(url)) {
            return "";
        }

        //sid
        url = getWapUrl(url, "sid", DeviceUtil.getMacAddress());

        //时间戳
        url = getWapUrl(url, "time", String.valueOf(System.currentTimeMillis()));

        //app名字
        url = getWapUrl(url, "appName", Config.CLIENT_TAG);

        //app版本号
        url = getWapUrl(url, "appVersion", BullApplication.getInstance().getVersionName());

        //手机厂商
        url = getWapUrl(url, "brand", Build.BRAND);

        //手机型号
        url = getWapUrl(url, "mobileInfo", URLEncoder.encode(Build.MODEL));

        //手机平台
        url = getWapUrl(url, "platform", Config.PLATFORM);

        //操作系统版本号
        url = getWapUrl(url, "osVersion", String.valueOf(Build.VERSION.SDK_INT));

        // Account parameters are added only for a user that is present and not a sid user;
        // bindMobile and token are skipped when empty, while uid is appended without that check.
        UserInfo userInfo = Session.getInstance().getCurUserInfo();
        if (userInfo != null && !userInfo.isSidUser()) {

            //手机号
            if (StringUtil.isNotNull(userInfo.bindMobile)) {
                url = getWapUrl(url, "bindMobile", userInfo.bindMobile);
            }

            //token
            if (StringUtil.isNotNull(userInfo.token)) {
                url = getWapUrl(url, "token", userInfo.token);
            }

            //用户id
            url = getWapUrl(url, "uid", userInfo.uid);
        }

        return url;
    }


    public String getLoadUrl() {
        return StringUtil.isNotNull(mLoadUrl) ? mLoadUrl : "";
    }

    /**
     * 加载页面
     * ?uid=xxx&token=xxxx
     */
    public void loadWebUrl(String url) {
        if (StringUtil.isNull(url)) {
            return;
        }

        // Stores the augmented URL so getLoadUrl returns what the view actually loaded.
        mLoadUrl = contactUserInfoUrl(url);
        loadUrl(mLoadUrl);

        // 只记录原始地址，避免用户信息写入日志
        LogUtil.d("request url ------> wap : " + url);
    }

    public void loadWebUrl(boolean haveParm, String url) {
        if (StringUtil.isNull(url)) {
            return;
        }

        // true adds the device and user parameters through the one-argument overload; false loads
        // the URL exactly as given.
        if (haveParm) {
            loadWebUrl(url);
        } else {
            mLoadUrl = url;
            loadUrl(mLoadUrl);
            LogUtil.d("request url ------> wap : " + mLoadUrl);
        }
    }

    public void nativeCallBackJs(final String functionName, Object... vals) {
        if (StringUtil.isNull(functionName)) {
            return;
        }

        // Each value is single-quoted with backslashes escaped before quotes, since the reverse
        // order would double the backslash added for each quote; it's becomes 'it\'s', and values
        // a and b become 'a','b'. A null value throws NullPointerException, and no values produce
        // functionName().
        StringBuilder sbParams = new StringBuilder();
        for (int i = 0; i <= vals.length - 1; i++) {
            sbParams.append("'");
            // 转义，避免参数破坏js字符串
            sbParams.append(vals[i].toString().replace("\\", "\\\\").replace("'", "\\'"));
            sbParams.append("'");
            if (i != vals.length - 1) {
                sbParams.append(",");
            }
        }

        nativeCallBackJs(functionName, sbParams.toString());
    }

    private void nativeCallBackJs(final String functionName, final String params) {
        // mContext must be an Activity because the load is posted through runOnUiThread; loading a
        // javascript: URL runs the call in the current page.
        if (StringUtil.isNotNull(functionName) && mContext != null) {
            String url = "";
            if (StringUtil.isNotNull(params)) {
                url = "javascript: " + functionName + "(" + params + ")";
            } else {
                url = "javascript: " + functionName + "()";
            }
            LogUtil.d("-------url= " + url);
            final String cb = url;
            ((Activity) mContext).runOnUiThread(() -> loadUrl(cb));
        }
    }

    /**
     * 从页面meta标签读取分享数据并回调给js桥
     */
    public String getShareBridgeData() {
        // Builds a javascript: URL but does not run it; the script reads six meta tags in a fixed
        // order, uses '' for any missing tag, and passes the values to onGetShareData on the
        // bridge object.
        return "javascript:window." + CommonWebView.WAQU_BRIDGE +
                ".onGetShareData(document.querySelector('meta[name=\"webview-title\"]')?document.querySelector('meta[name=\"webview-title\"]').getAttribute('content'):'',document.querySelector('meta[name=\"share-url\"]')?document.querySelector('meta[name=\"share-url\"]').getAttribute('content'):'',document.querySelector('meta[name=\"share-icon\"]')?document.querySelector('meta[name=\"share-icon\"]').getAttribute('content'):'',document.querySelector('meta[name=\"share-title\"]')?document.querySelector('meta[name=\"share-title\"]').getAttribute('content'):'',document.querySelector('meta[name=\"share-desc\"]')?document.querySelector('meta[name=\"share-desc\"]').getAttribute('content'):'',document.querySelector('meta[name=\"share-callback\"]')?document.querySelector('meta[name=\"share-callback\"]').getAttribute('content'):'');";
    }

    public void notifyOtherSchema(String url) {
        Intent intent = null;
        String schema_url = url;
        try {
            // The intent carries only the parsed URI, so the system picks a handler by its scheme;
            // failures such as no matching activity are logged, not thrown.
            intent = new Intent();
            intent.setData(Uri.parse(schema_url));
            mContext.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public void setScrollListener(OnScrollChangeListener listener) {
        mScrollListener = listener;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the vertical offset t is forwarded; horizontal movement is ignored.
        if (null != mScrollListener) {
            mScrollListener.onScrollChanged(t);
        }
    }
}
