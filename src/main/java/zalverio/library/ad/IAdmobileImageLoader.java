/*
 * Hook through which the host app supplies loading of an image URL into an ImageView.
 */
package zalverio.library.ad;

import android.content.Context;
import android.widget.ImageView;

/**
 * 图片加载接口，由接入方设置
 */
public interface IAdmobileImageLoader {

    void loadImage(Context context, String url, ImageView imageView);
}
