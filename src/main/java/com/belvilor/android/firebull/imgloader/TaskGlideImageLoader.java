/*
 * Banner image loader that reads each banner item as an OpContent and loads its picUrl into the
 * given ImageView through ImageLoaderUtil.
 */
package com.belvilor.android.firebull.imgloader;

import android.content.Context;
import android.widget.ImageView;

import com.belvilor.android.firebull.content.OpContent;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.youth.banner.loader.ImageLoader;

public class TaskGlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // The cast throws ClassCastException for any other item type, so the banner's data list
        // must hold only OpContent objects.
        OpContent content = (OpContent) path;
        ImageLoaderUtil.loadImage(content.picUrl, imageView);
    }
}
