/*
 * Banner image loader that reads each banner item as a ProductPic and loads its url into the given
 * ImageView through ImageLoaderUtil.
 */
package com.belvilor.android.firebull.imgloader;

import android.content.Context;
import android.widget.ImageView;

import com.belvilor.android.firebull.model.ProductPic;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.youth.banner.loader.ImageLoader;

public class ProductImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // The cast throws ClassCastException for any other item type, so the banner's data list
        // must hold only ProductPic objects.
        ProductPic productPic = (ProductPic) path;
        ImageLoaderUtil.loadImage(productPic.url, imageView);
    }
}
