/*
 * Wraps Glide so callers can show, preload or synchronously fetch images from URLs or resource
 * ids. Almost every method gets a RequestManager from getGlideManager and skips the request when
 * that returns null. Requests that load into an ImageView are bound to the view's own context, and
 * the Fragment overload binds to the fragment instead. Failures are logged through LogUtil and
 * never thrown to the caller.
 */
package com.belvilor.android.framework.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;

public class ImageLoaderUtil {
    /**
     * The view's context sets the Glide lifecycle scope; with a null manager the view is left
     * unchanged.
     */
    public static void loadImage(String url, final ImageView imageView) {
        RequestManager requestManager = getGlideManager(imageView.getContext());
        if (null != requestManager) {
            requestManager.load(url).into(imageView);
        }
    }

    public static void preLoadImage(Context context, String url, RequestListener requestListener) {
        RequestManager requestManager = getGlideManager(context);
        if (null != requestManager) {
            // The request is built with a listener attached and started through preload.
            requestManager.load(url).listener(requestListener).preload();
        }
    }
    public static void preLoadImage(Context context, int resId, RequestListener requestListener) {
        RequestManager requestManager = getGlideManager(context);
        if (null != requestManager) {
            // As with the URL overload, the request is configured and started through preload.
            requestManager.load(resId).listener(requestListener).preload();
        }
    }

    public static void preloadImage(Context context, String url) {
        RequestManager requestManager = getGlideManager(context);
        if (null != requestManager) {
            requestManager.load(url).preload();
        }
    }
    public static void loadImage(String url, final ImageView imageView, int placeHolderResId) {
        RequestManager requestManager = getGlideManager(imageView.getContext());
        if (null != requestManager) {
            requestManager.load(url).placeholder(placeHolderResId).into(imageView);
        }
    }
    public static void loadImage(String url, final ImageView imageView, Drawable drawable) {
        RequestManager requestManager = getGlideManager(imageView.getContext());
        if (null != requestManager) {
            requestManager.load(url).placeholder(drawable).into(imageView);
        }
    }
    public static void loadImage(int resId, final ImageView imageView) {
        RequestManager requestManager = getGlideManager(imageView.getContext());
        if (null != requestManager) {
            requestManager.load(resId).into(imageView);
        }
    }
    /**
     * skipMemoryCache(true) makes Glide decode the image again instead of reusing a bitmap from
     * its memory cache; other caching is left as configured.
     */
    public static void loadImageFromDisk(String url, final ImageView imageView) {
        RequestManager requestManager = getGlideManager(imageView.getContext());
        if (null != requestManager) {
            requestManager.load(url).skipMemoryCache(true).into(imageView);
        }
    }

    /**
     * Every loader here treats a null return as "do nothing", so an exception from Glide.with for
     * any context ends as a logged error rather than a crash.
     */
    @TargetApi(17)
    public static RequestManager getGlideManager(Context context) {
        try {
            return Glide.with(context);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return null;
    }

    /**
     * Loads the url as a Bitmap center-cropped to 300 by 300 pixels and blocks the calling thread
     * on get until it is ready. The load is not limited to cached data, and any failure or
     * interruption is logged and returns null.
     */
    public static Bitmap getBitmapFromCache(Context context, String url) {
        try {
            FutureTarget<Bitmap> futureTarget = Glide.with(context).load(url).asBitmap().centerCrop().into(300, 300);
            Bitmap bitmap = futureTarget.get();
            return bitmap;
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return null;
    }
    /**
     * Ties the request to the fragment's lifecycle rather than the view's context, and catches
     * exceptions itself because it does not go through getGlideManager.
     */
    public static void loadImage(String url, final ImageView imageView, final Fragment fragment) {
        try {
            Glide.with(fragment).load(url).into(imageView);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
