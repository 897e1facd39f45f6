// Stand-in for the ijkplayer video widget package (tv.danmaku.ijk.media.widget, not served here):
// the TextureView-based render view; getBitmap() is TextureView's own.
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.view.TextureView;
import android.view.View;

public class TextureRenderView extends TextureView implements IRenderView {
    private int mAspectRatio = AR_ASPECT_FIT_PARENT;

    public TextureRenderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        mAspectRatio = aspectRatio;
        requestLayout();
    }
}
