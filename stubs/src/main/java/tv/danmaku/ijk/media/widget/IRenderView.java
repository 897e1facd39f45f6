// Stand-in for the ijkplayer video widget package the app builds on (tv.danmaku.ijk.media.widget,
// not served here): the render view type and its aspect-ratio mode.
package tv.danmaku.ijk.media.widget;

import android.view.View;

public interface IRenderView {
    int AR_ASPECT_FIT_PARENT = 0;

    View getView();

    void setAspectRatio(int aspectRatio);
}
