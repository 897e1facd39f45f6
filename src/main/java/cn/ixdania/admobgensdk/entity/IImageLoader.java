/*
 * Pluggable loader that puts the image at a URL into an ImageView.
 */
package cn.ixdania.admobgensdk.entity;

import android.content.Context;
import android.widget.ImageView;

/**
 * 图片加载接口
 */
public interface IImageLoader {

    void loadImage(Context context, String url, ImageView imageView);
}
