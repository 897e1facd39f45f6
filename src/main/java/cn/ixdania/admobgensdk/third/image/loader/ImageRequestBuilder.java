/*
 * Fluent wrapper that collects a context and a URL, then hands them to Glide to load into an
 * ImageView.
 */
package cn.ixdania.admobgensdk.third.image.loader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Sdk默认的图片加载，交给Glide
 */
public class ImageRequestBuilder {
    public final Context context;
    public String url;

    public ImageRequestBuilder(Context context) {
        this.context = context;
    }

    /**
     * Call order is with, then load, then into. Calling into without load passes a null URL to
     * Glide.
     */
    public static ImageRequestBuilder with(Context context) {
        return new ImageRequestBuilder(context);
    }

    public ImageRequestBuilder load(String url) {
        this.url = url;
        return this;
    }

    public void into(ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }
}
