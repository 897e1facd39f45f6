/*
 * Keeps one WebView, built with the SDK context on the first instance() call, so that resumeTimes
 * can call WebView.resumeTimers, which resumes timers for all WebViews in the process. If the SDK
 * has no context yet, construction fails and webView stays null for good, so resumeTimes does
 * nothing.
 */
package cn.ixdania.admobgensdk.common;

import android.webkit.WebView;

public class TimersManager {
    public static TimersManager sInstance;
    public WebView webView;
    public TimersManager(){
        try {
            webView = new WebView(ADMobGenSDK.instance().getAdMobSdkContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static TimersManager instance(){
        if(null == sInstance){
            synchronized (TimersManager.class){
                if(null == sInstance){
                    sInstance = new TimersManager();
                }
            }
        }

        return sInstance;
    }

    public WebView getWebView(){
        return webView;
    }

    public void resumeTimes(){
        if(null != webView){
            try {
                webView.resumeTimers();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
