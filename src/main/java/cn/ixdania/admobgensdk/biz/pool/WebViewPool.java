/*
 * Keeps, for each ad key, a list of reusable AdWebView holders behind a lazily created singleton.
 * obtainView hands out a view for a container: first one already inside that container, then a
 * detached one, otherwise a new one. releaseViews destroys every holder for a key. Both methods
 * are synchronized on the pool, so only one thread at a time changes the key map.
 */
package cn.ixdania.admobgensdk.biz.pool;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.ixdania.admobgensdk.biz.widget.AdWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告webview池
 */
public class WebViewPool {
    public static WebViewPool instance;
    public Map<String, List<WebViewHolder>> viewsByKey = new HashMap<>();

    public static WebViewPool getInstance() {
        if (instance == null) {
            synchronized (WebViewPool.class) {
                if (instance == null) {
                    instance = new WebViewPool();
                }
            }
        }
        return instance;
    }


    /**
     * Returns null only when key, context or container is null. An unknown key gets an empty list
     * registered first.
     */
    public synchronized AdWebView obtainView(Context context, String key, int maxCount, boolean fullScreen, ViewGroup containerView, boolean isBannerView) {
        if (key == null || context == null || containerView == null) {
            return null;
        }
        List<WebViewHolder> objectList = viewsByKey.get(key);
        if (objectList == null) {
            objectList = new ArrayList<>();
            viewsByKey.put(key, objectList);
        }

        WebViewHolder reuseHolder = null;
        AdWebView webView;
        WebViewHolder holder;
        // Below maxCount the pool never reuses a detached view. It returns one already inside
        // containerView, or else adds a new holder.
        if (objectList.size() < maxCount) {
            for (int index = 0; index < objectList.size(); index++) {
                holder = objectList.get(index);
                if (holder == null || holder.getWebView() == null) {
                    continue;
                }
                webView = holder.getWebView();
                if (webView != null && webView.getParent() != null) {
                    if (webView.getParent() == containerView) {
                        return webView;
                    }
                }
            }
            reuseHolder = createHolder(context, fullScreen, isBannerView);
            objectList.add(reuseHolder);
            return reuseHolder.getWebView();
        } else {
            // At capacity it picks a view already in containerView, or else the free holder with
            // the earliest detachTime. Example: with maxCount 2 and free holders detached at 50
            // and 100, neither in the container, the one from 50 is chosen. Because minTime starts
            // at now and the test is strictly less-than, a holder freed in the same millisecond is
            // skipped.
            long minTime = System.currentTimeMillis();
            for (int index = 0; index < objectList.size(); index++) {
                holder = objectList.get(index);
                if (holder == null || holder.getWebView() == null) {
                    continue;
                }
                webView = holder.getWebView();
                if (webView.getParent() != null) {
                    if (webView.getParent() == containerView) {
                        reuseHolder = holder;
                        break;
                    }
                }
                if (holder.isAttached()) {
                    if (holder.getDetachTime() < minTime) {
                        minTime = holder.getDetachTime();
                        reuseHolder = holder;
                    }
                }
            }
            // When nothing is reusable a new holder is added anyway, so a list can grow past
            // maxCount.
            if (reuseHolder == null) {
                reuseHolder = createHolder(context, fullScreen, isBannerView);
                objectList.add(reuseHolder);
            }
            return reuseHolder.getWebView();
        }
    }

    public synchronized void releaseViews(String key) {
        List<WebViewHolder> holderList;
        try {
            holderList = viewsByKey.get(key);
            if (holderList != null) {
                // Each holder releases its view before the list is emptied and the key dropped. An
                // exception is printed and stops the rest.
                for (int index = 0; index < holderList.size(); index++) {
                    holderList.get(index).release();
                }
                holderList.clear();
                viewsByKey.remove(key);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 创建webview
     * @param needTransform 是否铺满父布局高度
     * @param isTransBg 是否需要透明背景
     */
    private WebViewHolder createHolder(Context context, boolean needTransform, boolean isTransBg) {
        // Using the application context keeps pooled views from referring to the caller's
        // activity.
        WebViewHolder holder = new WebViewHolder(context.getApplicationContext());
        if (holder.getWebView() != null) {
            // obtainView passes its isBannerView flag here, so only banner views get a transparent
            // background.
            if (isTransBg) {
                try{
                    holder.getWebView().setBackgroundColor(Color.TRANSPARENT);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            // The fullScreen flag gives the view the full parent height; otherwise it wraps its
            // content height.
            if (needTransform) {
                holder.getWebView().setLayoutParams(new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            } else {
                holder.getWebView().setLayoutParams(new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            }
        }
        return holder;
    }
}
