package com.belvilor.android.firebull.imgloader;

import android.content.Context;
import android.widget.ImageView;

import com.belvilor.android.firebull.content.OpContent;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.youth.banner.loader.a;

/**
 * Banner loader that expects each item to be an OpContent and loads its picUrl; other types fail
 * the cast.
 */
public class TaskGlideImageLoader extends a {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        OpContent content = (OpContent) path;
        ImageLoaderUtil.loadImage(content.picUrl, imageView);
    }
}
