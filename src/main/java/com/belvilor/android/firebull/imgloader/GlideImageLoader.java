/*
 * Banner image loader that reads each banner item as a LiveBanner and loads its picUrl into the
 * given ImageView through ImageLoaderUtil.
 */
package com.belvilor.android.firebull.imgloader;

import android.content.Context;
import android.widget.ImageView;

import com.belvilor.android.firebull.model.LiveBanner;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // The cast throws ClassCastException for any other item type, so the banner's data list
        // must hold only LiveBanner objects.
        LiveBanner banner = (LiveBanner) path;
        ImageLoaderUtil.loadImage(banner.picUrl, imageView);
    }
}
