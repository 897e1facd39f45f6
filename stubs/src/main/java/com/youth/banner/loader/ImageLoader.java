// Stand-in for youth Banner 1.4 (com.youth.banner, not served here): the image loader the app's
// loaders extend; Banner asks it to show each item in an ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
