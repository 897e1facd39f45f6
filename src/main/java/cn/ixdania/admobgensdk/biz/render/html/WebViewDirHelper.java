/*
 * Sets a WebView data directory suffix on Android P and later, and does nothing for an empty
 * suffix or older releases.
 */
package cn.ixdania.admobgensdk.biz.render.html;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

/**
 * 非主进程的WebView需要单独的数据目录
 */
public class WebViewDirHelper {

    public static void setDirectorySuffix(String suffix) {
        if (TextUtils.isEmpty(suffix) || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            // The platform throws IllegalStateException once WebView has been initialized in the
            // process; the catch prints and swallows it.
            WebView.setDataDirectorySuffix(suffix);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
